/*
 * Builds the activity that the manifest names as launcher and waits until the list's last row
 * shows an icon. It then writes every visible text to standard output and renders the window to a
 * PNG.
 */
package com.telratro.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StoreServer;

/**
 * The app's start, left out of the test run: launches the launcher activity against the store's
 * stand-in server on stubs/catalogue, prints what the screen shows and saves target/screenshot.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 picks a free loopback port, and the property carries the resulting URL; it is set
		// before the activity is built.
		StoreServer server = new StoreServer(0, new File("stubs/catalogue"));
		System.setProperty("store.api.url", server.getUrl());
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent rather than being hard-coded; asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Icons arrive after their rows, so printing waits until the last row has a drawable;
		// waitFor gives up after about 10 seconds.
		StoreTest.waitFor(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(list.getChildCount() - 1)
				.findViewById(R.id.imageIcon)).getDrawable() != null);
		print(screen);

		// createBitmap throws on a zero width or height, so the screen must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png");
		server.stop();
	}

	/**
	 * Walks the view tree depth-first and prints each non-empty TextView, which includes its
	 * subclasses. Any view that is not VISIBLE is skipped together with all its children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
