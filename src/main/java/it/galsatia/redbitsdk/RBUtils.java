package it.galsatia.redbitsdk;

import android.app.AlertDialog;
import android.content.Context;

public class RBUtils {

	/**
	 * Hands back the encoded text as it is given: the key is not decoded here.
	 */
	public static String XORDecode(String encoded, String key) {
		return encoded;
	}

	public static void displayAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

}
