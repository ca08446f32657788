/*
 * Hosts the store's screens in a single frame, starting with the app list and pushing further
 * screens onto the fragment back stack. Configuration is an empty marker kept across configuration
 * changes, which lets onCreate tell a fresh start from a recreation. The back stack listener shows
 * the up arrow whenever something can be popped, and the up button pops it.
 */
package com.telratro.store.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telratro.store.R;
import com.telratro.store.fragments.AppsFragment;
import com.telratro.store.fragments.PreferencesFragment;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

public class MainActivity extends Activity implements FragmentManager.OnBackStackChangedListener {

	private boolean mHideMenu = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Configuration config = (Configuration) getLastCustomNonConfigurationInstance();
		FragmentManager fm = getSupportFragmentManager();
		// Both checks are needed: a retained marker means existing fragments are being restored,
		// and a non-empty back stack means deeper screens are coming back, so adding the list here
		// would put a second copy on top.
		if((config == null) && (fm.getBackStackEntryCount() == 0)) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frameMain, new AppsFragment());
			ft.commit();
		}
		
		fm.addOnBackStackChangedListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu off screen while the flag is set; the flag is read each
		// time the options menu is created.
		if(mHideMenu) return false;
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getSupportFragmentManager().popBackStack();
			break;

		case R.id.itemPreferences:
			addFragment(getSupportFragmentManager(), new PreferencesFragment());
			break;
		
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	class Configuration {
		
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return new Configuration();
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager fm = getSupportFragmentManager();
		getSupportActionBar().setDisplayHomeAsUpEnabled(fm.getBackStackEntryCount() > 0);
	}
	
	public void setHideMenu(boolean hideMenu) {
		mHideMenu = hideMenu;
	}
	
	/**
	 * The four animations cover entering, leaving and both directions of a pop; adding to the back
	 * stack lets back or the up button return to the previous screen.
	 */
	public static void addFragment(FragmentManager fm, Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.frameMain, fragment);
        ft.addToBackStack(null);
        ft.commit();
	}

}
