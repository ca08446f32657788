/*
 * Shows the details of one application and offers install, update or uninstall. newInstance stores
 * only the app id, and onCreate fetches the full record with AppDetailsTask. onTaskFinished stores
 * the record, rebuilds the menu and fills the view if one exists; until then updateView shows the
 * progress container. Install creates an APK file in the app's private files directory and
 * downloads into it with DownloadTask. If the file can't be created, it opens the URL instead.
 * onAttach points the retained download task at the new activity.
 */
package com.telratro.store.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.telratro.store.DownloadTask;
import com.telratro.store.LowApplication;
import com.telratro.store.R;
import com.telratro.store.tasks.AppDetailsTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class InfoFragment extends Fragment implements AppDetailsTask.OnTaskListener {
	private LowApplication mApplication;
	private DownloadTask mDownloadTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments come from newInstance; without them no load starts and the fragment stays
		// in its progress state.
		Bundle bundle = getArguments();
		
		if(bundle != null) {
			int id = bundle.getInt("id");
			
			AppDetailsTask task = new AppDetailsTask();
			task.setOnTaskFinishedListener(this);
			task.execute(id);
		}
		
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info);
		// Filling the view on every creation lets a view rebuilt after a rotation show already
		// loaded details at once.
		updateView(view);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Context context = getSupportActivity();
		inflater.inflate(R.menu.fragment_info, menu);
		MenuItem itemInstall = menu.findItem(R.id.itemInstall);
		MenuItem itemUninstall = menu.findItem(R.id.itemUninstall);
		
		// Before the details arrive, both items keep the visibility given in the menu resource.
		if(mApplication != null) {
			boolean isInstalled = mApplication.isInstalled(context);
			boolean isUpdate = false;
			boolean itemInstallVisible = false;
			
			if(isInstalled) {
				isUpdate = mApplication.isUpdate(context);
				if(isUpdate)
					itemInstall.setTitle(R.string.update);
			}
			
			// Calculate the starting values for the buttons
			itemInstallVisible = (!isInstalled || (isInstalled && isUpdate));
			// Example: not installed shows Install; installed with an update shows Install titled
			// Update and hides Uninstall; installed and current hides Install and shows Uninstall.
			itemInstall.setVisible(itemInstallVisible);
			itemUninstall.setVisible(!itemInstallVisible);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		// One Intent serves both the install fallback and the uninstall branch.
		Intent i = new Intent();
		
		switch(item.getItemId()) {
			case R.id.itemInstall:
				try {
					// If the file can't be created, the catch opens the download URL with
					// ACTION_VIEW instead of downloading.
					File file = createFile();
					mDownloadTask = new DownloadTask(getSupportActivity(), file);
					mDownloadTask.execute(mApplication.url, file.getPath());
				} catch (IOException e) {
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(mApplication.url));
					startActivity(i);
				}
				break;
				
			case R.id.itemUninstall:
				i.setAction(Intent.ACTION_DELETE);
				// ACTION_DELETE with a package: URI asks the system uninstaller to remove that
				// package.
				i.setData(Uri.fromParts("package", mApplication.packageName, null));
				startActivity(i);
				break;
				
			default:
				returnVal = super.onOptionsItemSelected(item);
				break;
		}
		
		return returnVal;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the menu on resume lets Install and Uninstall reflect changes made while
		// away, such as after returning from the uninstaller.
		updateState();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The task outlives the old activity because the instance is retained, so it gets the new
		// one here.
		if(mDownloadTask != null)
			mDownloadTask.setContext(activity);
	}
	
	@Override
	public void onTaskFinished(LowApplication result) {
		// The view may be null if the details arrive before onCreateView or after the view is
		// destroyed.
		View view = getView();
		mApplication = result;
		
		updateState();
		if(view != null)
			updateView(view);
	}
	
	@SuppressLint("WorldReadableFiles")
	private File createFile() throws IOException {
		Context context = getSupportActivity();
		// Example: package "org.sample.app" with vercode 5 gives "org.sample.app_5.apk".
		String filename = mApplication.packageName + "_" + mApplication.vercode + ".apk";
		// Opening and closing the stream creates or truncates the file, and MODE_WORLD_READABLE
		// lets other processes read it.
		FileOutputStream stream = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
		stream.close();
		
		return context.getFileStreamPath(filename);
	}
	
	private void updateState() {
		// Causes onCreateOptionsMenu to run again, which works out item visibility from
		// mApplication.
		getSupportActivity().invalidateOptionsMenu();
	}
	
	private void updateView(View view) {
		View progressContainer = view.findViewById(R.id.progressContainer);
		View mainContainer = view.findViewById(R.id.mainContainer);
		
		if(mApplication == null) {
			progressContainer.setVisibility(View.VISIBLE);
			mainContainer.setVisibility(View.GONE);
		} else {
			ImageView imageIcon = (ImageView)view.findViewById(R.id.imageIcon);
			TextView textName = (TextView)view.findViewById(R.id.textName);
			TextView textVersion = (TextView)view.findViewById(R.id.textVersion);
			TextView textDescription = (TextView)view.findViewById(R.id.textDescription);
			
			// UrlImageViewHelper loads the icon from its URL into the view asynchronously.
			UrlImageViewHelper.setUrlDrawable(imageIcon, mApplication.icon);
			textName.setText(mApplication.name);
			textDescription.setText(mApplication.description);
			textVersion.setText(getString(R.string.version, mApplication.version));
			
			progressContainer.setVisibility(View.GONE);
			mainContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public static InfoFragment newInstance(LowApplication application) {
		InfoFragment fragment = new InfoFragment();
		
		// Put the app id in the bundle
		Bundle bundle = new Bundle();
		// Only the int id goes into the arguments; onCreate uses it to fetch the full details
		// again.
		bundle.putInt("id", application.id);
		fragment.setArguments(bundle);

		return fragment;
	}
}
