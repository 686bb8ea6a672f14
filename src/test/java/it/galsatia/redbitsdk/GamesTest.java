/*
 * Tests how the launcher activity answers the game's Play Games messages sent through the Host:
 * login signs in, a score reaches the leaderboard stub only after didInitReceiver has been sent,
 * and openLeaderboard signs in first and opens the board on the next call. setUp gives each test a
 * fresh Host and activity.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	private Host host;
	private RedBitCocosActivity activity;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		activity = host.start();
	}

	@Test
	public void loginSignsInWhenSignedOut() throws Exception {
		assertFalse(activity.isSignedIn());
		host.send("loginGameNetworkReceiver", "{}");
		assertTrue(activity.isSignedIn());
	}

	@Test
	public void submitScoreGoesToTheIndexedBoardOnlyWhenSignedIn() throws Exception {
		// This is the stub's live list for board 1's id, so it shows later submissions without
		// being read again.
		List<Long> board = Games.Leaderboards.getSubmittedScores(RBAppConstants.kLeaderboardsIDAndroid[1]);
		host.send("submitScoreReceiver", "{\"leaderboard\": 1, \"score\": 4321}");
		assertFalse(board.contains(4321L));

		host.send("didInitReceiver", "{}");
		host.send("submitScoreReceiver", "{\"leaderboard\": 1, \"score\": 4322}");
		assertTrue(board.contains(4322L));
	}

	@Test
	public void openLeaderboardSignsInFirstThenOpensTheBoard() throws Exception {
		host.send("openLeaderboardReceiver", "{\"leaderboard\": 0}");
		// The first call only signs in, so no activity is started for a result yet. The second
		// call, made once signed in, starts the board screen with request code 10001.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(activity.isSignedIn());

		host.send("openLeaderboardReceiver", "{\"leaderboard\": 0}");
		IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10001, board.requestCode);
		assertEquals(RBAppConstants.kLeaderboardsIDAndroid[0], board.intent.getStringExtra("leaderboardId"));
	}
}
