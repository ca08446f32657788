/*
 * Preference screen base that satisfies IPageFragment with refresh and onReselected doing nothing,
 * and exposes the host activity as a Context.
 */
package com.telratro.store.fragments;

import android.content.Context;

import org.holoeverywhere.preference.PreferenceFragment;

public class IPreferenceFragment extends PreferenceFragment implements IPageFragment {
	
	public Context getContext() {
		return getSupportActivity();
	}

	@Override
	public void refresh() {
	}
	
	@Override
	public void onReselected() {
	}
}
