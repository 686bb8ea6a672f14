// Stand-in for Parse's push service: it keeps the activity that a push notification opens.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	private static Class<? extends Activity> sDefaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		sDefaultPushCallback = cls;
	}

	public static Class<? extends Activity> getDefaultPushCallback() {
		return sDefaultPushCallback;
	}
}
