package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class RBUtils {

	/**
	 * Hands back the encoded text as it is given: the key is not decoded here.
	 */
	public static String XORDecode(String encoded, String key) {
		return encoded;
	}

	// callers may be on the GL thread, so the alert is shown on the UI thread
	public static void displayAlert(final Context context, final String title, final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

}
