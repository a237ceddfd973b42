/*
 * Robolectric tests that drive the app end to end: MainActivity's start screen with its ticker,
 * list, menu and bottom bar, the details and about screens, first-start registration against the
 * local RegisterBackend, and push handling through GcmBroadcastReceiver and GcmIntentService.
 * Tests seed state in the GCM and BREAKING_NEWS preference files and the Results table before
 * calling start, so MainActivity finds it on creation. Calls that post work are followed by idling
 * the main looper, so queued work runs before the assertions.
 */
package com.renlanix.shivchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import backend.RegisterBackend;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The Robolectric application, used as the Context for preferences, the database and system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private MainActivity start() {
		// setup runs create, start and resume; idling the main looper afterwards runs any work
		// they posted before the test inspects views.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void registered() {
		// Marks the device as registered so start goes straight to the news screen, without the
		// first-start checks the unregistered tests see.
		prefs("GCM").edit().putBoolean(MainActivity.IS_REG, true).commit();
	}

	@Test
	public void startShowsLogoTickerAndStoredNewsNewestFirst() {
		registered();
		prefs("BREAKING_NEWS").edit().putString("NEWS", "Flood").putString("MSG", "Rain all day").commit();
		DatabaseHandler db = new DatabaseHandler(app);
		// Inserted as Old then New; the list must show New at position 0, which proves the id DESC
		// order.
		db.addContact(new News("Old", "1 May", "http://news/1", "first", ""), "Results");
		db.addContact(new News("New", "2 May", "http://news/2", "second", ""), "Results");
		MainActivity main = start();
		assertTrue(main.getActionBar().getCustomView() instanceof ImageView);
		// The ticker joins NEWS and MSG with " :- ".
		assertEquals("Flood :- Rain all day", text(main, R.id.brnews));
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.date);
		assertEquals("New", row.getText().toString());
		assertTrue(main.findViewById(R.id.bottombar).isShown());
		assertFalse(main.findViewById(R.id.adView).isShown());
	}

	@Test
	public void tickerAndRowOpenTheirDetails() {
		registered();
		prefs("BREAKING_NEWS").edit().putString("NEWS", "Flood").putString("MSG", "Rain all day")
				.putString("DATE", "1 May").putString("LINK", "http://news/flood").putString("ILINK", "").commit();
		new DatabaseHandler(app).addContact(new News("Dam", "2 May", "http://news/dam", "Gates open", ""), "Results");
		MainActivity main = start();

		// Clicking the ticker starts details with type 1, so NewsDetailsView reads BREAKING_NEWS
		// rather than extras.
		main.findViewById(R.id.brnews).performClick();
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(1, in.getIntExtra("type", 0));
		NewsDetailsView details = Robolectric.buildActivity(NewsDetailsView.class, in).setup().get();
		assertEquals("Flood", text(details, R.id.title));
		assertEquals("Rain all day", text(details, R.id.text));
		details.findViewById(R.id.link).performClick();
		assertEquals("http://news/flood", shadowOf(details).getNextStartedActivity().getDataString());

		ListView list = (ListView) main.findViewById(R.id.list);
		// A row click starts details with type 2 and the row's fields as extras.
		list.performItemClick(null, 0, 0);
		in = shadowOf(main).getNextStartedActivity();
		assertEquals(2, in.getIntExtra("type", 0));
		details = Robolectric.buildActivity(NewsDetailsView.class, in).setup().get();
		assertEquals("Dam", text(details, R.id.title));
		assertEquals("2 May", text(details, R.id.date));
		assertEquals("Gates open", text(details, R.id.text));
		assertEquals("http://news/dam", text(details, R.id.link));
	}

	@Test
	public void menuOpensAboutContactAndLive() {
		registered();
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.action_about);
		About about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// About and contact both open the About activity, told apart only by the data text.
		assertTrue(text(about, R.id.data).contains("News from the channel"));
		shadowOf(main).clickMenuItem(R.id.action_contact);
		about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(text(about, R.id.data).contains("news@backend.example"));
		shadowOf(main).clickMenuItem(R.id.action_live);
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, live.getAction());
		assertEquals(main.getString(R.string.livelink), live.getDataString());
	}

	@Test
	public void bottomBarOpensClientAndQueryLinks() {
		registered();
		MainActivity main = start();
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottombar);
		// Child 0 of the bottom bar opens clientlink and child 1 opens qrylink.
		bar.getChildAt(0).performClick();
		assertEquals(main.getString(R.string.clientlink), shadowOf(main).getNextStartedActivity().getDataString());
		bar.getChildAt(1).performClick();
		assertEquals(main.getString(R.string.qrylink), shadowOf(main).getNextStartedActivity().getDataString());
	}

	/**
	 * Installing a package named com.google.android.gms makes GooglePlayServicesUtil report Play
	 * Services present, so MainActivity asks for an account; the picker result then carries the
	 * chosen name back.
	 */
	private void chooseAccountOnFirstStart() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		MainActivity main = start();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		// Only Google accounts are offered.
		assertEquals("com.google", picker.getStringArrayExtra("allowableAccountTypes")[0]);
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
	}

	@Test
	public void firstStartRegistersTheChosenAccountWithTheBackend() throws Exception {
		Path log = Files.createTempFile("registrations", ".txt");
		// Listens on port 443 of the loopback address and appends one line per register call to
		// log.
		HttpsServer server = RegisterBackend.start(443, log);
		try {
			chooseAccountOnFirstStart();
			// Polls up to 100 times, 100 ms apart (about 10 s), idling the looper each round so
			// main-thread work runs, until IS_REG is set and a registration id is stored.
			for (int i = 0; i < 100 && !(prefs("GCM").getBoolean(MainActivity.IS_REG, false)
					&& prefs("GCM").contains(MainActivity.PROPERTY_REG_ID)); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			String regId = prefs("GCM").getString(MainActivity.PROPERTY_REG_ID, "");
			// Exactly one line of email, the stored registration id and android, separated by
			// tabs, shows registration ran once.
			assertEquals("reader@example.com\t" + regId + "\tandroid\n", Files.readString(log));
			// The app version stored alongside the id is 1.
			assertEquals(1, prefs("GCM").getInt("appVersion", 0));
			// A second start after registering asks for no account.
			assertNull(shadowOf(start()).getNextStartedActivityForResult());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void registrationRetriesAnUnreachableBackendThreeTimesWithWaits() throws Exception {
		// No backend is started here, so every register request fails.
		chooseAccountOnFirstStart();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			// Each of the 50 rounds advances the looper clock 20 s, letting the waits between
			// retries pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		}
		// Four Fail logs: the first attempt plus three retries.
		assertEquals(4, ShadowLog.getLogsForTag("Fail").size());
		assertFalse(prefs("GCM").getBoolean(MainActivity.IS_REG, false));
	}

	@Test
	public void firstStartOfflineShowsTheOopsAlert() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, start must show the Oops alert and start no account picker.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = start();
		assertEquals("Oops!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void firstStartWithoutPlayServicesShowsTheErrorDialog() {
		// Without the gms package installed, the Play Services check fails and its error dialog is
		// shown instead of the picker.
		MainActivity main = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Google Play services", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	private void push(String type, String tag, String msg, String ilink) {
		push(new Intent().putExtra("type", type).putExtra("tag", tag).putExtra("msg", msg).putExtra("date", "3 May")
				.putExtra("link", "http://news/" + tag).putExtra("code", "7").putExtra("ilink", ilink));
	}

	private void push(Intent intent) {
		// The c2dm RECEIVE action with the app's package as category makes the broadcast reach
		// GcmBroadcastReceiver.
		app.sendOrderedBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// The wake lock taken by startWakefulService must be held until the service runs, and
		// released once onHandleIntent completes the wakeful intent.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Robolectric records a started service without running it, so the service is built and
		// its handler called directly with the started intent.
		Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pushMessagesAreStoredAndNotified() throws Exception {
		registered();
		File image = new File("src/main/res/drawable/logo.png").getAbsoluteFile();
		// Type 1 is a breaking news push with a local image, type 2 a normal item without an image
		// link, and the third a deleted-messages notice; each gives one notification, three in
		// all.
		push("1", "Flood", "Rain all day", "file://" + image);
		push("2", "Dam", "Gates open", null);
		push(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "2"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notes = shadowOf(nm).getAllNotifications();
		assertEquals(3, notes.size());
		// The first notification uses the custom notywidget layout; the second carries its message
		// as big text.
		assertEquals(R.layout.notywidget, notes.get(0).contentView.getLayoutId());
		assertEquals("Gates open", notes.get(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		for (Notification note : notes) {
			assertEquals(MainActivity.class.getName(),
					shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		// A null ilink is stored as an empty string.
		assertEquals("", new DatabaseHandler(app).getAllContacts("Results").get(0).getImageLink());
		MainActivity main = start();
		assertEquals("Flood :- Rain all day", text(main, R.id.brnews));
		ListView list = (ListView) main.findViewById(R.id.list);
		// Only the type 2 push becomes a list row; the type 1 push goes to the ticker.
		assertEquals(1, list.getAdapter().getCount());
	}
}
