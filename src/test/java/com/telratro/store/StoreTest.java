/*
 * Drives MainActivity through list, details, menus, dialogs, a boot broadcast and the update
 * service. Each test gets a catalogue server on a free loopback port, set up and torn down around
 * it. Installed packages are faked with install, which registers a version with Robolectric's
 * package manager; update badges, menu titles and notifications are checked against those
 * versions. Asynchronous work is settled three ways: idle runs the main looper, waitFor polls a
 * condition, and drainTasks waits for the serial AsyncTask executor. menu() builds a fresh menu on
 * every call, so item state reflects the moment of the call.
 */
package com.telratro.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.telratro.store.activities.MainActivity;
import com.telratro.store.dialogs.AboutDialog;
import com.telratro.store.fragments.AppsFragment;
import com.telratro.store.fragments.InfoFragment;
import com.telratro.store.fragments.PreferencesFragment;
import com.telratro.store.services.NotificationService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.holoeverywhere.FontLoader;
import org.holoeverywhere.app.AlertDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.StoreServer;

/** The app's jobs through MainActivity and its real tasks, against the store's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Created per test in setUp and stopped in tearDown.
	 */
	private StoreServer server;
	/**
	 * Set by start() and read by shown, menu and select, so start() must run before those helpers.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new StoreServer(0, new File("stubs/catalogue"));
		System.setProperty("store.api.url", server.getUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listShowsCatalogueWithUpdateBadges() throws Exception {
		// Weather at 5 is expected to get the Update badge, while chess at 12 is not.
		install("com.example.weather", 5);
		install("com.example.chess", 12);
		ListView list = start().getListView();
		assertNotNull(activity.getSupportActionBar());
		// Three catalogue rows, with Weather expected at position 1.
		assertEquals(3, list.getChildCount());
		View weather = list.getChildAt(1);
		assertEquals("Weather", text(weather, R.id.textName));
		assertEquals("Version 2.0", text(weather, R.id.textVersion));
		// assertSame requires the very typeface instance that FontLoader hands out, not just an
		// equal one.
		assertSame(FontLoader.loadTypeface(activity, R.raw.roboto_light),
				((TextView) weather.findViewById(R.id.textName)).getTypeface());
		assertEquals("Update", text(weather, R.id.badgeView));
		assertEquals(View.VISIBLE, weather.findViewById(R.id.badgeView).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.badgeView).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.badgeView).getVisibility());
		waitFor(() -> ((ImageView) weather.findViewById(R.id.imageIcon)).getDrawable() != null);
	}

	@Test
	public void refreshLoadsTheListAgain() throws Exception {
		String url = server.getUrl();
		// Points the first load at an address where it is expected to fail, leaving an empty
		// adapter.
		System.setProperty("store.api.url", "http://127.0.0.1:9/");
		AppsFragment apps = start();
		assertEquals(0, apps.getListAdapter().getCount());

		System.setProperty("store.api.url", url);
		Menu menu = menu();
		activity.onMenuItemSelected(0, menu.findItem(R.id.itemRefresh));
		// Refresh disables its item while loading. A freshly built menu also shows it disabled, so
		// that state is kept by the activity rather than by the item.
		assertFalse(menu.findItem(R.id.itemRefresh).isEnabled());
		Menu rebuilt = menu();
		assertFalse(rebuilt.findItem(R.id.itemRefresh).isEnabled());
		waitFor(() -> apps.getListAdapter().getCount() == 3);
		// The rebuilt menu is re-enabled only once the list holds all three rows.
		assertTrue(rebuilt.findItem(R.id.itemRefresh).isEnabled());
	}

	@Test
	public void rowOpensDetailsAndUpGoesBack() throws Exception {
		shadowOf(start().getListView()).performItemClick(1);
		idle();
		View view = ((InfoFragment) shown()).getView();
		// Showing details turns on the Up arrow; going back is expected to clear it.
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Details load asynchronously, so the main container is polled; once it is visible the
		// progress view must be gone.
		waitFor(() -> view.findViewById(R.id.mainContainer).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view.findViewById(R.id.progressContainer).getVisibility());
		assertEquals("Weather", text(view, R.id.textName));
		assertEquals("Version 2.0", text(view, R.id.textVersion));
		assertEquals("Today's weather and the week's forecast.", text(view, R.id.textDescription));
		waitFor(() -> ((ImageView) view.findViewById(R.id.imageIcon)).getDrawable() != null);

		activity.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		idle();
		assertTrue(shown() instanceof AppsFragment);
		assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void unknownAppKeepsShowingProgress() throws Exception {
		// Id 99 is not in the catalogue, so the server answers 404 for its details. The fragment
		// is expected to stay on its progress view with both install items hidden.
		LowApplication unknown = new LowApplication();
		unknown.id = 99;
		start();
		MainActivity.addFragment(activity.getSupportFragmentManager(), InfoFragment.newInstance(unknown));
		// No visible change marks the end of the failed load, so the test waits on the task queue
		// instead of polling the view.
		drainTasks();
		View view = ((InfoFragment) shown()).getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.progressContainer).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.mainContainer).getVisibility());
		assertFalse(menu().findItem(R.id.itemInstall).isVisible());
		assertFalse(menu().findItem(R.id.itemUninstall).isVisible());
	}

	@Test
	public void updateDownloadsApkAndOpensInstaller() throws Exception {
		install("com.example.weather", 5);
		openDetails(1);
		Menu menu = menu();
		// With an older version installed, the install item is titled Update.
		assertEquals("Update", menu.findItem(R.id.itemInstall).getTitle().toString());
		assertTrue(menu.findItem(R.id.itemInstall).isVisible());
		assertFalse(menu.findItem(R.id.itemUninstall).isVisible());

		select(menu, R.id.itemInstall);
		assertTrue(ShadowDialog.getLatestDialog() instanceof org.holoeverywhere.app.ProgressDialog);
		// peek leaves the intent queued so getNextStartedActivity can still take it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data path must point to a local file whose bytes equal the catalogue
		// APK.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/catalogue/weather.apk")),
				Files.readAllBytes(Paths.get(installer.getData().getPath())));

		// With the server stopped, the same item must show a "Download failed" toast and start
		// nothing.
		server.stop();
		select(menu(), R.id.itemInstall);
		drainTasks();
		assertEquals("Download failed", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void uninstallDeletesTheCurrentPackage() throws Exception {
		install("com.example.chess", 12);
		openDetails(2);
		Menu menu = menu();
		// Chess installed at 12 hides the install item and leaves only uninstall.
		assertFalse(menu.findItem(R.id.itemInstall).isVisible());
		select(menu, R.id.itemUninstall);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.example.chess", intent.getDataString());
	}

	@Test
	public void preferencesHideMainMenuAndRescheduleTheAlarm() throws Exception {
		PreferencesFragment prefs = openPreferences();
		// The preferences screen is expected to hide every main menu item.
		assertEquals(0, menu().size());
		assertEquals("Telratro Store 1.0", prefs.findPreference("lowstore_cat").getTitle().toString());

		shadowOf(prefs.getListView()).performItemClick(2);
		idle();
		// Row 2 of the preferences opens the interval choices. Choice 0 yields 60 minutes, and 60
		// * 60000 = 3,600,000 ms.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		idle();
		assertEquals(60 * 60000L, shadowOf(alarms()).getNextScheduledAlarm().interval);

		// Returning with Up brings the main menu back.
		activity.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		idle();
		assertNotNull(menu().findItem(R.id.itemPreferences));
	}

	@Test
	public void aboutDialogOpensWebsiteAndFacebookAndCancels() throws Exception {
		PreferencesFragment prefs = openPreferences();
		clickAbout(prefs, Dialog.BUTTON_POSITIVE);
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://vendor.example", website.getDataString());
		clickAbout(prefs, Dialog.BUTTON_NEUTRAL);
		assertEquals("https://www.facebook.com/" + Constants.FB_PAGE_ID,
				shadowOf(activity).getNextStartedActivity().getDataString());
		install("com.facebook.katana", 1);
		clickAbout(prefs, Dialog.BUTTON_NEUTRAL);
		assertEquals("fb://page/" + Constants.FB_PAGE_ID, shadowOf(activity).getNextStartedActivity().getDataString());
		// The negative button closes the dialog and starts no activity.
		assertFalse(clickAbout(prefs, Dialog.BUTTON_NEGATIVE).isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private PreferencesFragment openPreferences() throws Exception {
		start();
		select(menu(), R.id.itemPreferences);
		return (PreferencesFragment) shown();
	}

	/**
	 * Opens the About dialog from preferences row 1, checks that the dialog fragment was added,
	 * and clicks the given button. It returns the dialog so callers can check isShowing.
	 */
	private AlertDialog clickAbout(PreferencesFragment prefs, int button) {
		shadowOf(prefs.getListView()).performItemClick(1);
		idle();
		assertTrue(prefs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AboutDialog));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		about.getButton(button).performClick();
		idle();
		return about;
	}

	@Test
	public void bootSchedulesCheckThatNotifiesUpdates() throws Exception {
		// The interval is stored as a string of minutes: "360" becomes 360 * 60000 = 21,600,000 ms
		// for the alarm that boot schedules.
		LowPreferenceManager.getSharedPreferences(context()).edit().putString("update_interval_pref", "360").commit();
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(360 * 60000L, alarm.interval);
		// The alarm's pending intent must target NotificationService; the test reuses that intent
		// to start the service itself.
		Intent check = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), check.getComponent().getClassName());

		install("com.example.chess", 12);
		NotificationService service = Robolectric.buildService(NotificationService.class, check).create().startCommand(0, 1).get();
		// The wake lock is held while the check runs and released once its task ends, after which
		// the service stops itself.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		drainTasks();
		// With only chess installed at 12, no notification is expected.
		assertEquals(0, notifications().size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(service).isStoppedBySelf());

		install("com.example.notes", 1);
		install("com.example.weather", 5);
		// A new service instance with start id 2. Notes at 1 and weather at 5 are expected to
		// produce "2 updates"; chess is not counted.
		Robolectric.buildService(NotificationService.class, check).create().startCommand(0, 2);
		drainTasks();
		Notification notification = notifications().getNotification(R.id.update_notification);
		assertEquals("Telratro Store", shadowOf(notification).getContentTitle());
		assertEquals("2 updates", shadowOf(notification).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static AlarmManager alarms() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Opens the row at the given position and returns only once its details have loaded.
	 */
	private void openDetails(int position) throws Exception {
		shadowOf(start().getListView()).performItemClick(position);
		idle();
		InfoFragment info = (InfoFragment) shown();
		waitFor(() -> info.getView().findViewById(R.id.mainContainer).getVisibility() == View.VISIBLE);
	}

	/**
	 * setupActivity runs the lifecycle to resume. The adapter appears once the first load ends,
	 * even a failed one, as the refresh test relies on.
	 */
	private AppsFragment start() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		AppsFragment apps = (AppsFragment) shown();
		waitFor(() -> apps.getListAdapter() != null);
		return apps;
	}

	/**
	 * The fragment currently placed in R.id.frameMain.
	 */
	private Object shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
	}

	/**
	 * Runs create and then prepare, the way the framework would. Calling it again gives current
	 * item state; an earlier menu is not rebuilt.
	 */
	private Menu menu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(0, menu);
		activity.onPreparePanel(0, null, menu);
		return menu;
	}

	/**
	 * Idling after the selection runs fragment transactions and other work posted to the main
	 * looper.
	 */
	private void select(Menu menu, int id) {
		activity.onMenuItemSelected(0, menu.findItem(id));
		idle();
	}

	/** Waits until the tasks started so far have run and delivered their results. */
	private static void drainTasks() throws InterruptedException {
		// The first idle lets posted work start its tasks. The latch is queued behind them on the
		// serial executor, so it fires only after they finish; tasks on other executors are not
		// awaited. The last idle delivers their results on the main thread.
		idle();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks before sleeping, so a condition already true returns at once. Otherwise it tries at
	 * most 400 times, 25 ms apart (about 10 s), idling the main looper between tries.
	 * Package-private for Start.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 400);
			Thread.sleep(25);
			idle();
		}
	}

	/**
	 * Only the package name and version code are set; the version code is what update checks
	 * compare.
	 */
	static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(context().getPackageManager()).installPackage(info);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is absent.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
