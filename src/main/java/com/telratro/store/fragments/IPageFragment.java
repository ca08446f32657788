package com.telratro.store.fragments;

public interface IPageFragment {
	
	/**
	 * This Method should be used to refresh
	 * the content of the page.
	 */
	void refresh();
	
	/**
	 * Called when the page is selected again while already showing.
	 */
	void onReselected();
}
