/*
 * Wraps one GoogleApiClient built for the given activity, with this helper registered as both its
 * connection and failure callback. Both onStart and beginUserInitiatedSignIn call connect; the
 * client then answers through onConnected or onConnectionFailed, which pass the outcome on to the
 * listener. isSignedIn just reports whether the client is connected.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

// Signs the player in to Google Play Games and tells the listener how it went
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;

	public GameHelper(Activity activity, GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	public void onStart(Activity activity) {
		// The activity argument is not read; this only starts the connection.
		mGoogleApiClient.connect();
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		mGoogleApiClient.connect();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only the error code is logged, under the tag fork; the listener is told of the failure
		// with no detail.
		Log.d("fork", "sign-in failed: " + result.getErrorCode());
		mListener.onSignInFailed();
	}

}
