// Stand-in for AdMob's interstitial ad: a load succeeds on the main thread, and a loaded ad shows once, as an
// AdActivity.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Context mContext;
	private String mAdUnitId;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mLoaded = mAdUnitId != null;
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (mLoaded) {
			mLoaded = false;
			mContext.startActivity(new Intent(mContext, AdActivity.class).putExtra("adUnitId", mAdUnitId));
		}
	}
}
