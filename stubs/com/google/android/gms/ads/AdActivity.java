// Stand-in for AdMob's activity that shows an interstitial ad.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
