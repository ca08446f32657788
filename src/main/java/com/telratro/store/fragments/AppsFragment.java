/*
 * Shows a list of applications that AppListTask loads in the background, and replaces the adapter
 * contents whenever onTaskFinished delivers a result. onCreate starts the first load. The refresh
 * menu item starts another load and disables itself until the task reports back, while
 * onCreateOptionsMenu works out the enabled state again from the task status. Tapping a row pushes
 * an InfoFragment for that item through MainActivity.
 */
package com.telratro.store.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telratro.store.LowApplication;
import com.telratro.store.R;
import com.telratro.store.activities.MainActivity;
import com.telratro.store.adapters.AppsAdapter;
import com.telratro.store.tasks.AppListTask;

import java.util.List;

import org.holoeverywhere.app.ListFragment;
import org.holoeverywhere.widget.ListView;

public class AppsFragment extends ListFragment implements AppListTask.OnTaskListener {
	/**
	 * Holds only the most recent task; each refresh replaces it, so the menu state follows the
	 * newest load.
	 */
	private AppListTask mAppTask = null;
	private AppsAdapter mAdapter;
	
	private MenuItem mItemRefresh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new AppsAdapter(this);
		
		// The load starts before any view exists, which is why onTaskFinished checks isVisible
		// before touching the list's shown state.
		refresh();
		setHasOptionsMenu(true);
		// Retaining the instance keeps mAppTask and mAdapter across activity recreation, so a load
		// started before a rotation still delivers into this fragment.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean canRefresh = true;
		inflater.inflate(R.menu.fragment_apps, menu);
		// Kept so onOptionsItemSelected and onTaskFinished can toggle it; it stays null until the
		// menu is first created, hence the null check in onTaskFinished.
		mItemRefresh = menu.findItem(R.id.itemRefresh);
        if (mAppTask != null) {
            AsyncTask.Status taskStatus = mAppTask.getStatus();
            // The refresh item is enabled only while no load is in progress.
            canRefresh = !taskStatus.equals(AsyncTask.Status.RUNNING);
        }
		mItemRefresh.setEnabled(canRefresh);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;
		switch (item.getItemId()) {
			case R.id.itemRefresh:
				if(isVisible())
					setListShownNoAnimation(false);
				// Disabling the item stops a second tap from starting an overlapping load until
				// onTaskFinished enables it again.
				mItemRefresh.setEnabled(false);
				refresh();
				returnVal = true;
				break;
				
			default:
				returnVal = super.onOptionsItemSelected(item);
				break;
		}
		
		return returnVal;
	}
	
	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		LowApplication application = mAdapter.getItem(position);
		FragmentManager fragmentManager = getSupportFragmentManager();
		InfoFragment fragment = InfoFragment.newInstance(application);
		MainActivity.addFragment(fragmentManager, fragment);
	}

	@Override
	public void onTaskFinished(List<LowApplication> result) {
		if(isVisible())
			setListShown(true);
		// Clearing first makes each result replace the list rather than append to it.
		mAdapter.clearList();
		mAdapter.addList(result);
		setListAdapter(mAdapter);
		
		if(mItemRefresh != null)
			mItemRefresh.setEnabled(true);
	}
	
	private void refresh() {
		mAppTask = new AppListTask();
		mAppTask.setOnTaskFinishedListener(this);
		mAppTask.execute();
	}
}
