/*
 * Opens the app's preferences file, named from the package plus "_preferences", in multi-process
 * mode so the file is re-read after another process changes it.
 */
package com.telratro.store;

import android.content.Context;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class LowPreferenceManager {

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.wrap(context, getSharedPreferencesName(context), Context.MODE_MULTI_PROCESS);
	}
	
	public static String getSharedPreferencesName(Context context) {
		return context.getPackageName() + "_preferences";
	}
	
}
