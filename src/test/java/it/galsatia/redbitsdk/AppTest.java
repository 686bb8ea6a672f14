/*
 * Checks, through Host, what the activity does at start, at stop and after the game's init
 * message, and how it handles alert, URL and tracking messages from the game. Analytics hits are
 * read back from the application's global tracker, and push and install state from the current
 * Parse installation and its app-open count.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings.Secure;
import android.view.WindowManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	private Map<String, String> lastHit(RedBitCocosActivity activity) {
		// Returns the newest hit, so each check reads what the last action sent.
		Tracker tracker = ((RedBitApp) activity.getApplication()).getGlobalTracker();
		return tracker.getHits().get(tracker.getHits().size() - 1);
	}

	@Test
	public void startTracksParseAndShowsTheSplash() throws Exception {
		// Counted before start, so the test can tell that exactly one open was recorded.
		int opens = ParseAnalytics.getAppOpens();
		RedBitCocosActivity activity = host.start();

		assertEquals("screenview", lastHit(activity).get("&t"));
		assertEquals("UA-XXXXXXXX-X", lastHit(activity).get("&tid"));
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// The installation carries the device's Android ID as uniqueId and has been saved, since
		// nothing is left dirty.
		assertEquals(Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID), installation.get("uniqueId"));
		assertFalse(installation.isDirty());
		assertEquals(RedBitCocosActivity.class, PushService.getDefaultPushCallback());
		assertEquals(opens + 1, ParseAnalytics.getAppOpens());
		// The splash is found by its tag; it stays until didInitReceiver removes it.
		assertNotNull(activity.getWindow().getDecorView().findViewWithTag("splash"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void stopEndsAnalyticsReportAndSignsOut() throws Exception {
		RedBitCocosActivity activity = host.start();
		host.send("didInitReceiver", "{}");
		// Reporting is on once the game has signalled init; stopping turns it off and leaves the
		// player signed out.
		assertTrue(GoogleAnalytics.getInstance(activity).isReporting(activity));

		// pause runs before stop so the activity goes through the usual lifecycle order.
		host.controller.pause().stop();
		assertFalse(GoogleAnalytics.getInstance(activity).isReporting(activity));
		assertFalse(activity.isSignedIn());
	}

	@Test
	public void didInitSignsInAndRemovesTheSplash() throws Exception {
		RedBitCocosActivity activity = host.start();
		// Start alone does not sign in; sign-in waits for the game's init message.
		assertFalse(activity.isSignedIn());

		host.send("didInitReceiver", "{}");
		assertNull(activity.getWindow().getDecorView().findViewWithTag("splash"));
		assertTrue(activity.isSignedIn());
	}

	@Test
	public void displayAlertShowsTitleAndMessageAndSkipsAMissingKey() throws Exception {
		host.start();
		host.send("displayAlertReceiver", "{\"title\": \"Hi\", \"message\": \"Level up\"}");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hi", shadowOf(alert).getTitle());
		assertEquals("Level up", shadowOf(alert).getMessage());

		// A message with no message key shows no dialog, so only the first one has been shown.
		host.send("displayAlertReceiver", "{\"title\": \"Hi\"}");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void openUrlStartsAViewIntent() throws Exception {
		RedBitCocosActivity activity = host.start();
		host.send("openUrlReceiver", "{\"url\": \"https://example.com/game\"}");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/game", intent.getDataString());
	}

	@Test
	public void recreatedActivityServesTheGame() throws Exception {
		host.start();
		// After recreate, the host must point at the new activity and settle before sending to it.
		host.controller.recreate();
		host.activity = host.controller.get();
		host.settle();
		host.send("didInitReceiver", "{}");
		assertTrue(host.activity.isSignedIn());
		host.send("retrieveProducts", "{\"callback\": \"products\"}");
		// Products are still served after recreation, so billing works with the new activity.
		assertTrue(Host.toGame("products").getBoolean("status"));
		// each activity loads its banner, told to the game once
		assertEquals(2, AndroidNDKHelper.sentToGame.stream().filter(m -> m.startsWith("bannerLoad")).count());
	}

	@Test
	public void trackEventSendsAnEventHit() throws Exception {
		RedBitCocosActivity activity = host.start();
		host.send("trackEvent", "{\"category\": \"level\", \"action\": \"won\"}");

		// The event hit carries the category in &ec and the action in &ea.
		assertEquals("event", lastHit(activity).get("&t"));
		assertEquals("level", lastHit(activity).get("&ec"));
		assertEquals("won", lastHit(activity).get("&ea"));
	}

	@Test
	public void initAnalyticsLogsThatAnalyticsStarts() {
		RedBitFW.getInstance(host.app).initAnalytics();
		// Reads the first log under the tag fork, the same tag GameHelper uses for sign-in
		// failures.
		assertEquals("init analytics", ShadowLog.getLogsForTag("fork").get(0).msg);
	}
}
