// Stand-in for a Google Analytics tracker: hits carry its tracking id and are printed and kept, not sent.
package com.google.android.gms.analytics;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String mTrackingId;
	private boolean mAutoActivityTracking;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void enableAutoActivityTracking(boolean enabled) {
		mAutoActivityTracking = enabled;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", mTrackingId);
		System.out.println("analytics hit: " + hit);
		mHits.add(hit);
	}

	public List<Map<String, String>> getHits() {
		return mHits;
	}

	/**
	 * An automatic screen view here carries only the hit type, screen name and tracking id; the
	 * real tracker's hits also carry fields such as the client id.
	 */
	void activityStarted(Activity activity) {
		if (mAutoActivityTracking) {
			Map<String, String> screenView = new HashMap<String, String>();
			screenView.put("&t", "screenview");
			screenView.put("&cd", activity.getClass().getCanonicalName());
			send(screenView);
		}
	}
}
