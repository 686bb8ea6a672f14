// Stand-in for Play Games leaderboards: each board's submitted scores are kept here, and a board's screen is an
// intent that names the board and lists its scores.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
	private final Map<String, List<Long>> mScores = new HashMap<String, List<Long>>();

	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
		getSubmittedScores(leaderboardId).add(score);
	}

	public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
				.putExtra("scores", String.valueOf(getSubmittedScores(leaderboardId)));
	}

	public List<Long> getSubmittedScores(String leaderboardId) {
		if (!mScores.containsKey(leaderboardId))
			mScores.put(leaderboardId, new ArrayList<Long>());
		return mScores.get(leaderboardId);
	}
}
