// Stand-in for the Parse SDK's entry point: it keeps the application's keys; there is no Parse server here.
package com.parse;

import android.content.Context;

public class Parse {

	static String applicationId;

	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.applicationId = applicationId;
	}

	static void checkInitialized() {
		if (applicationId == null)
			throw new IllegalStateException("You must call Parse.initialize() before using the Parse library.");
	}
}
