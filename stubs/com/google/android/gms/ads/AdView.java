// Stand-in for AdMob's banner view: a plain grey box of its ad size. A load succeeds on the main thread and tells
// the listener; a paused view loads nothing until it resumes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mPaused;
	private boolean mLoadPending;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public AdSize getAdSize() {
		return mAdSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		mLoadPending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				deliver();
			}
		});
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		deliver();
	}

	private void deliver() {
		if (mLoadPending && !mPaused && mAdUnitId != null) {
			mLoadPending = false;
			if (mAdListener != null)
				mAdListener.onAdLoaded();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(mAdSize.getWidth() * density), Math.round(mAdSize.getHeight() * density));
	}
}
