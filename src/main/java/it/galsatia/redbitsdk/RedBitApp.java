package it.galsatia.redbitsdk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

public class RedBitApp extends Application {

	private Tracker globalTracker;
	
	public void initAnalytics(){
		 
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// To replace the sample Analytics keys with keys for your app:
		// 1. Replace the XML file referenced in the newTracker call (i.e.
		// res/xml/global_tracker.xml)
		// 2. Set the tracking ID in global_tracker.xml to your Analytics
		// tracking ID.
		globalTracker = analytics.newTracker(R.xml.global_tracker);
		// auto activity track for screen tracking
		globalTracker.enableAutoActivityTracking(true);
		
		
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    
	    initAnalytics();
	    
	    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

	}
	
	public Tracker getGlobalTracker(){
		
		if (globalTracker==null)
			initAnalytics();
		
		return globalTracker;
	}

}
