// Stand-in for the Google Play Games entry point: its leaderboards only.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

	public static final Leaderboards Leaderboards = new Leaderboards();
}
