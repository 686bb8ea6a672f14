/*
 * Hands sign-in state and requests to a GameHelper built in onCreate, with the activity itself as
 * its listener, so a subclass receives onSignInSucceeded and onSignInFailed.
 */
package it.galsatia.redbitsdk;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxActivity;

// Cocos2d-x activity signed in to Google Play Games through its GameHelper
public abstract class CocosBaseGameActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener {

	protected GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built only after super.onCreate, so every other method here needs onCreate to have run
		// first.
		mHelper = new GameHelper(this, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects the client when the activity stops, so isSignedIn reads false afterwards.
		mHelper.onStop();
	}

	protected boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

}
