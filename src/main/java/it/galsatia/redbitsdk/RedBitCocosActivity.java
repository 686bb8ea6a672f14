package it.galsatia.redbitsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.util.Observable;
import java.util.Observer;

public class RedBitCocosActivity extends CocosBaseGameActivity {

	private RBAdMobManager adMobManager;
	private RedBitFWProxy proxy;
	private ObservableActivity observable = new ObservableActivity();
	private RBIABManager iabManager;
	private ImageView splash;

	private class ObservableActivity extends Observable {

		public void triggerObservers(String data) {
			setChanged();
			notifyObservers(data);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// add splash to the view
		//we add the splash view because in background there is a black view
		FrameLayout root = getWindow().getDecorView().findViewById(android.R.id.content);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER); 

		
		splash = new ImageView(this);
		splash.setLayoutParams(params);
		splash.setImageResource(R.drawable.splash);
		splash.setScaleType(ScaleType.CENTER_CROP);
		splash.setTag("splash");
		// Add image wallpaper layout.
		root.addView(splash);
		
		// ensure the splash view is in the front
		splash.bringToFront();
		
		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		proxy = RedBitFWProxy.getInstance(this);
		adMobManager = RBAdMobManager.getInstance(this);

		// init IAB Manager
		iabManager = RBIABManager.getInstance(this);

		// the proxy, ad and billing managers observe the activity lifecycle events
		addObserver(proxy);
		addObserver(adMobManager);
		addObserver(iabManager);

		String deviceId = Secure.getString(getApplicationContext()
				.getContentResolver(), Secure.ANDROID_ID);

		PushService.setDefaultPushCallback(this, this.getClass());
		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();
		installation.put("uniqueId", deviceId);
		installation.saveEventually();
		ParseAnalytics.trackAppOpened(getIntent());

		iabManager.init();

		Log.d("fork", "redbitactivity did create");
	}

	@Override
	protected void onStart() {
		Log.d("fork", "redbitactivity on start");

		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// for KITKAT devices we hide virtual navigation bar
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    View v = getWindow().getDecorView();
		    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		            | View.SYSTEM_UI_FLAG_FULLSCREEN
		            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		
		adMobManager.displayBanner(true);
		observable.triggerObservers("onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {

		observable.triggerObservers("onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {

		observable.triggerObservers("onDestroy");
		super.onDestroy();
	}

	// Called when an activity you launched exits, giving you
	// the requestCode you started it with, the resultCode
	// it returned, and any additional data from it.
	// Here we callback IAB manager
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("fork", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data + ")");
		if (iabManager.handleActivityResult(requestCode, resultCode, data)) {
			Log.d("fork", "onActivityResult handled by IABUtil.");
		}

		else
			super.onActivityResult(requestCode, resultCode, data);

	}

	
	
	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() {
		
	}

	public void addObserver(Observer obs) {
		observable.addObserver(obs);
	}
	
	public void removeSplash(){
		//we can remove the splash from the view
		((ViewGroup)splash.getParent()).removeView(splash);
	}
}
