// Stand-in for Google Play services' API client, signing in to Play Games. The account is the host's part: connect
// signs in with the first Google account that the device's AccountManager holds and fails with SIGN_IN_REQUIRED
// when it holds none. The callbacks come on the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private Account mAccount;

	private GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType("com.google");
				if (accounts.length == 0) {
					mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				} else {
					mAccount = accounts[0];
					mBuilder.mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}
}
