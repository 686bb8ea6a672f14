/*
 * Keeps one banner view and one interstitial ad for the activity it was first created with, and
 * reacts to lifecycle notices it gets as an Observer. The banner is built, added to the content
 * frame and requested on the first displayBanner; later calls only place it at the top or bottom
 * and show it. Its height is reported only after the load callback sets bannerLoaded, which also
 * sends a local AdMobBannerLoad broadcast.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Observable;
import java.util.Observer;

// Singleton
public class RBAdMobManager implements Observer {

	private static RBAdMobManager mInstance;
	private Activity activity;
	private AdView adView;
	private boolean bannerLoaded;
	private InterstitialAd interstitial;

	private RBAdMobManager(Context context) {
		// The context is cast to Activity, so the first getInstance call must pass an Activity;
		// contexts passed while the instance exists are ignored.
		this.activity = (Activity) context;
	}

	static RBAdMobManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (RBAdMobManager.class) {
				// Checked again inside the lock so two first callers cannot both construct a
				// manager.
				if (mInstance == null) {
					mInstance = new RBAdMobManager(context);
				}
			}
		}
		return mInstance;
	}

	// the banner is laid over the game and loaded on first use
	public void displayBanner(boolean atBottom) {
		if (adView == null) {
			adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(RBAppConstants.kAdMobBannerID);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					bannerLoaded = true;
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("AdMobBannerLoad"));
				}
			});
			((FrameLayout) activity.findViewById(android.R.id.content)).addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
		adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				(atBottom ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL));
		adView.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		if (adView != null)
			adView.setVisibility(View.GONE);
	}

	// banner height in density-independent points, 0 while no banner is loaded
	public double getBannerHPoints() {
		// Once loaded, AdSize.BANNER reports a height of 50.
		return bannerLoaded ? adView.getAdSize().getHeight() : 0;
	}

	public void loadInterstitial() {
		// Each call replaces the earlier ad, so displayInterstitial shows nothing until this new
		// one has finished loading.
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(RBAppConstants.kAdMobInterstitialID);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void displayInterstitial() {
		if (interstitial != null && interstitial.isLoaded())
			interstitial.show();
	}

	@Override
	public void update(Observable observable, Object data) {
		// On onDestroy the singleton is cleared, so the next getInstance builds a new manager
		// bound to the new activity.
		if ("onDestroy".equals(data))
			mInstance = null;
		if (adView == null)
			return;
		if ("onResume".equals(data))
			adView.resume();
		else if ("onPause".equals(data))
			adView.pause();
	}

}
