/*
 * Drives the ad messages through Host on a Robolectric activity and checks where the banner sits,
 * whether it is shown, the height reported to the game and when the interstitial starts.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private Host host;
	private RedBitCocosActivity activity;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		activity = host.start();
	}

	private AdView banner() {
		// Looks for the banner among the content frame's children, where displayBanner adds it;
		// null when none was added.
		FrameLayout content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdView)
				return (AdView) content.getChildAt(i);
		return null;
	}

	private int gravity() {
		// Keeps only the vertical part, since the banner's gravity also carries CENTER_HORIZONTAL.
		return ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
	}

	@Test
	public void bannerShowsAtBottomOrTopAndHides() throws Exception {
		// The banner is already shown at the bottom after start, before any message is sent.
		assertEquals(Gravity.BOTTOM, gravity());
		host.send("displayBanner", "{\"bottom\": false}");
		assertEquals(Gravity.TOP, gravity());
		assertEquals(View.VISIBLE, banner().getVisibility());

		host.send("hideBanner", "{}");
		assertEquals(View.GONE, banner().getVisibility());
	}

	@Test
	public void bannerLoadTellsTheGameItsHeight() throws Exception {
		// 50 is the height of the BANNER size, sent to the game once the ad has loaded.
		assertEquals(50, Host.toGame("bannerLoadCallback").getDouble("h"), 0);
	}

	@Test
	public void getBannerHAnswersUnderTheCallback() throws Exception {
		host.send("getBannerH", "{\"callback\": \"bannerH\"}");
		assertEquals(50, Host.toGame("bannerH").getDouble("h"), 0);
	}

	@Test
	public void interstitialShowsOnlyOnceLoaded() throws Exception {
		host.send("displayInterstitial", "{}");
		// Nothing starts before loadInterstitial, since displayInterstitial needs a loaded ad.
		assertNull(shadowOf(activity).getNextStartedActivity());

		host.send("loadInterstitial", "{}");
		host.send("displayInterstitial", "{}");
		assertEquals(AdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
