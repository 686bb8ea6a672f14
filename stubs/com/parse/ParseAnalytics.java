// Stand-in for Parse's analytics: app opens are counted on the device.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

	private static int sAppOpens;

	public static void trackAppOpened(Intent intent) {
		Parse.checkInitialized();
		sAppOpens++;
	}

	public static int getAppOpens() {
		return sAppOpens;
	}
}
