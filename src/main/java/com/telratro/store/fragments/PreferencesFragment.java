/*
 * Settings screen built from the preferences XML resource. It titles one category with the app
 * name and version and opens AboutDialog when the lowlevel preference is tapped. When the update
 * interval changes, it reschedules the NotificationService alarm. MainActivity's menu is hidden
 * while this screen is resumed and shown again on pause.
 */
package com.telratro.store.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telratro.store.LowPreferenceManager;
import com.telratro.store.R;
import com.telratro.store.activities.MainActivity;
import com.telratro.store.dialogs.AboutDialog;
import com.telratro.store.services.NotificationService;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceCategory;

public class PreferencesFragment extends IPreferenceFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getSupportActivity();
		
		addPreferencesFromResource(R.xml.preferences);
		
		PreferenceCategory catLowstore = (PreferenceCategory)findPreference("lowstore_cat");
		// Any failure looking up the package info is swallowed, and the category keeps its title
		// from the XML.
		try {
			PackageManager manager = context.getPackageManager();
			String appName = getString(R.string.app_name);
			String appVersion = manager.getPackageInfo(context.getPackageName(), 0).versionName;
			// Example: app name "Store" and versionName "1.2" give the title "Store 1.2".
			catLowstore.setTitle(appName + " " + appVersion);
		} catch(Exception e) {
		}
		
		Preference prefLowLevel = findPreference("lowlevel_pref");
		Preference prefInterval = findPreference("update_interval_pref");
		
		prefLowLevel.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AboutDialog().show(getSupportFragmentManager());
				// Returning false leaves the click open to the preference's default handling.
				return false;
			}
		});
		
		prefInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Context context = getSupportActivity();
				// The old alarm is cancelled first so the restart replaces the schedule rather
				// than adding a second one.
				NotificationService.cancelAlarm(context);
				// The new value is saved only after this returns, and startAlarm reads the saved one.
				LowPreferenceManager.getSharedPreferences(context).edit().putString(preference.getKey(), (String) newValue).commit();
				NotificationService.startAlarm(context);
				
				// Returning true lets the preference store the value as well.
				return true;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((MainActivity)getSupportActivity()).setHideMenu(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getSupportActivity()).setHideMenu(true);
	}
}
