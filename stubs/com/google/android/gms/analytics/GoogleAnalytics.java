// Stand-in for Google Analytics: a tracker takes its tracking id and auto activity tracking from its XML
// configuration; a reported activity start sends a screen view hit through the trackers that track activities.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Context mContext;
	private final List<Tracker> mTrackers = new ArrayList<Tracker>();
	private final List<Activity> mStartedActivities = new ArrayList<Activity>();

	private GoogleAnalytics(Context context) {
		mContext = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics(context.getApplicationContext());
		return sInstance;
	}

	/**
	 * Only ga_trackingId and ga_autoActivityTracking are read from the configuration; the real
	 * library also honours its other settings, such as ga_sampleFrequency.
	 */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		boolean autoActivityTracking = false;
		XmlResourceParser parser = mContext.getResources().getXml(configResId);
		try {
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "name") : null;
				if ("ga_trackingId".equals(name))
					trackingId = parser.nextText();
				else if ("ga_autoActivityTracking".equals(name))
					autoActivityTracking = Boolean.parseBoolean(parser.nextText());
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("bad tracker configuration", e);
		} finally {
			parser.close();
		}
		Tracker tracker = new Tracker(trackingId);
		tracker.enableAutoActivityTracking(autoActivityTracking);
		mTrackers.add(tracker);
		return tracker;
	}

	public void reportActivityStart(Activity activity) {
		mStartedActivities.add(activity);
		for (Tracker tracker : mTrackers)
			tracker.activityStarted(activity);
	}

	public void reportActivityStop(Activity activity) {
		mStartedActivities.remove(activity);
	}

	public boolean isReporting(Activity activity) {
		return mStartedActivities.contains(activity);
	}
}
