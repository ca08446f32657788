/*
 * Holds the store API base address and the Facebook page identifier.
 */
package com.telratro.store;

public class Constants {

	public static final String API_URL = "https://vendor.example/apps/store/";
	
	public static final String FB_PAGE_ID = "YOUR_FB_PAGE_ID";
	
}
