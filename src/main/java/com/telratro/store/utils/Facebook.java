package com.telratro.store.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Facebook {

	/**
	 * Opens the page in the Facebook app where it is installed, else on the web.
	 */
	public static Intent getPageIntent(Context context, String pageId) {
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
		}
	}

}
