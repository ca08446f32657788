/*
 * Feeds the store app list to a list view. Each row shows the icon loaded from its URL, the name
 * in Roboto Light, the version, and an update badge when the offered version is newer than the
 * installed one. Callers fill the internal list with addList or empty it with clearList, and each
 * call tells the view to rebuild.
 */
package com.telratro.store.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.telratro.store.LowApplication;
import com.telratro.store.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.FontLoader;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class AppsAdapter extends BaseAdapter {

	private Fragment mFragment;
	
	private List<LowApplication> mItems = new ArrayList<LowApplication>();
	
	public AppsAdapter(Fragment fragment) {
		mFragment = fragment;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public LowApplication getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = mFragment.getSupportActivity();
		LowApplication app = getItem(position);
		
		// Rows are recycled and only inflated when no view is passed in, so every field must be
		// set on each call, including hiding the badge.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app, null);
		}

		ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
		TextView textName = (TextView) convertView.findViewById(R.id.textName);
		TextView textVersion = (TextView) convertView.findViewById(R.id.textVersion);
		BadgeView badgeView = (BadgeView) convertView.findViewById(R.id.badgeView);
		
		textName.setText(app.name);
		textVersion.setText(context.getString(R.string.version, app.version));
		badgeView.setText(R.string.update);
		if(app.isUpdate(context)) {
			badgeView.show();
		}else{
			badgeView.hide();
		}
		UrlImageViewHelper.setUrlDrawable(imageIcon, app.icon);
		FontLoader.apply(textName, R.raw.roboto_light);
		
		return convertView;
	}

	public void addList(List<LowApplication> collection) {
		mItems.addAll(collection);
		notifyDataSetInvalidated();
	}
	
	public void clearList() {
		mItems.clear();
		notifyDataSetInvalidated();
	}
	
	/**
	 * Returns the live internal list rather than a copy; changing it directly skips the
	 * notifications the methods above send.
	 */
	public List<LowApplication> getList() {
		return mItems;
	}
	
}
