/*
 * Bridges native game code to Android services through a single proxy that AndroidNDKHelper holds
 * as its receiver. Its public methods each take a JSONObject of parameters, move to the UI thread
 * when they touch activities or ads, and hand the work to the ads, billing, games and analytics
 * classes. Results go back to native code as a CocosRunnable posted to the GL thread, which sends
 * a JSON message under a callback name. Three local-broadcast receivers turn banner-load,
 * failed-purchase and purchase events into callbacks with fixed names. Every path uses the one
 * stored context, and update() with "onDestroy" unregisters the receivers and drops the instance.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;

import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Singleton
public class RedBitFWProxy implements Observer {

    /**
     * The activity that the receivers cast and run on; it is never replaced while this instance
     * lives.
     */
    private Context context;
    /**
     * Set by the first getInstance and set back to null in update(), so a later getInstance builds
     * a fresh proxy that registers its receivers again.
     */
    private static RedBitFWProxy mInstance;
    /**
     * Request code that startActivityForResult gets when a leaderboard is shown, so the activity
     * can tell that result apart.
     */
    private static final int REQUEST_LEADERBOARD = 10001;


    /**
     * Only the first caller's context is kept, until that activity is destroyed; later arguments
     * are ignored. Every receiver casts it to Activity or RedBitCocosActivity, so the first call
     * must pass that activity.
     */
    static RedBitFWProxy getInstance(Context context) {
        // The outer check skips the lock once the proxy exists. The inner check stops two threads
        // that both saw null from each building a proxy that registers its own receivers.
        if (mInstance == null) {
            synchronized (RedBitFWProxy.class) {
                if (mInstance == null) {
                    mInstance = new RedBitFWProxy(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Field initializers run before this body, so the three receivers below are already built when
     * they are registered. Registration is undone in update(), so they live as long as this
     * singleton.
     */
    private RedBitFWProxy(Context context) {
        // The same context is used later to unregister from LocalBroadcastManager, so it has to
        // stay the one used for registering here.
        this.context = context;

        // Receiver
        AndroidNDKHelper.SetNDKReceiver(this);

        // Observer
        LocalBroadcastManager.getInstance(context).registerReceiver(adMobBannerLoadReceiver, new IntentFilter("AdMobBannerLoad"));
        LocalBroadcastManager.getInstance(context).registerReceiver(failedTransactionReceiver, new IntentFilter("failedTransaction"));
        LocalBroadcastManager.getInstance(context).registerReceiver(productPurchasedReceiver, new IntentFilter("productPurchased"));
    }

    @Override
    public void update(Observable observable, Object data) {
        // Teardown happens only for the exact string "onDestroy". Any other notification leaves
        // the receivers registered.
        if ("onDestroy".equals(data)) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(adMobBannerLoadReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(failedTransactionReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(productPurchasedReceiver);
            mInstance = null;
        }
    }

    /* * * * * * * * * * * * * * * * * * * * *
     *                                       *
     *                RECEIVERS              *
     *                                       *
     * * * * * * * * * * * * * * * * * * * * */

    public void didInitReceiver(JSONObject params) {
        // Throws ClassCastException if the stored context is not a RedBitCocosActivity. The params
        // argument is not read.
        final RedBitCocosActivity activity = (RedBitCocosActivity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread: the helper is started first and only then is the splash
                // removed.
                activity.mHelper.onStart(activity);
                activity.removeSplash();
            }
        });
    }

    public void displayAlertReceiver(JSONObject params) {
        try {
            // getString throws JSONException when a key is missing; then no alert is shown and
            // only the stack trace is printed.
            final String title = params.getString("title");
            final String message = params.getString("message");

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RBUtils.displayAlert(context, title, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openUrlReceiver(JSONObject params) {
        try {
            final String url = params.getString("url");

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openUrl(url);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openUrl(String url) {
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void loadInterstitial(JSONObject params) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBAdMobManager.getInstance(context).loadInterstitial();
            }
        });
    }

    public void displayInterstitial(JSONObject params) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBAdMobManager.getInstance(context).displayInterstitial();
            }
        });
    }

    /**
     * Holds the bottom/top choice so it can be passed into the banner call that runs on the UI
     * thread.
     */
    private class DisplayBannerRunnable implements Runnable {
        private boolean atBottom;

        public DisplayBannerRunnable(boolean atBottom) {
            this.atBottom = atBottom;
        }

        public void run() {
            RBAdMobManager.getInstance(context).displayBanner(atBottom);
        }
    }

    public void displayBanner(JSONObject params) {
        try {
            // org.json's getBoolean accepts a real boolean or the strings "true"/"false". Any
            // other value, or a missing key, throws and no banner is shown.
            boolean atBottom = params.getBoolean("bottom");
            ((Activity) context).runOnUiThread(new DisplayBannerRunnable(atBottom));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideBanner(JSONObject params) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBAdMobManager.getInstance(context).hideBanner();
            }
        });
    }

    /**
     * Unlike the banner calls above, this reads the height on the calling thread. The answer goes
     * to the caller's callback; for example {"callback":"cb"} returns {"h":<points>} under "cb".
     */
    public void getBannerH(JSONObject params) {
        try {
            String callback = params.getString("callback");

            JSONObject message = new JSONObject();
            double bannerH = RBAdMobManager.getInstance(context).getBannerHPoints();
            message.put("h", bannerH);

            Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void IAPReady(JSONObject params) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBIABManager.getInstance(context).checkConsumable();
            }
        });
    }

    /**
     * Has three outcomes. With no network, or with an unknown product id, it shows an alert and
     * sends {"status":false,"error":...} to the callback. Otherwise it passes the id to
     * RBIABManager and sends no callback from here.
     */
    public void buyProduct(JSONObject params) {
        Log.d("fork", "buyProduct on proxy");
        try {
            String callback = params.getString("callback");
            final String product_id = params.getString("product_id");

            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network counts as offline. A network that is still connecting counts
            // as online.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (!isConnected) {
                RBUtils.displayAlert(context, "Warning", "Internet connection not available");

                try {
                    JSONObject message = new JSONObject();
                    message.put("status", false);
                    message.put("error", "Internet connection not available");

                    Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!Arrays.asList(RBAppConstants.kIABItemsIDs).contains(product_id)) {
                RBUtils.displayAlert(context, "Warning", "Product not available");

                try {
                    JSONObject message = new JSONObject();
                    message.put("status", false);
                    message.put("error", "Product not available");

                    Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                RBIABManager.getInstance(context).buyProduct(product_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void finishTransaction(JSONObject params) {
        try {
            String transaction_id = params.getString("transaction_id");
            // Runs on the calling thread, with no callback and no thread switch.
            RBIABManager.getInstance(context).finishTransaction(transaction_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a product query into one message: either status true with a "products" array of
     * title/id/price objects, or status false with no array.
     */
    private class OnProductsRetrievedListenerCallback implements RBIABManager.OnProductsRetrievedListener {
        private String callback;

        public OnProductsRetrievedListenerCallback(String callback) {
            this.callback = callback;
        }

        @Override
        public void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products) {
            try {
                JSONObject message = new JSONObject();
                if (status) {
                    message.put("status", true);

                    JSONArray productsArray = new JSONArray();
                    // An empty list still gives status true with an empty "products" array.
                    for (SkuDetails s : products) {
                        JSONObject o = new JSONObject();
                        o.put("title", s.getTitle());
                        o.put("id", s.getSku());
                        o.put("price", s.getPrice());
                        productsArray.put(o);
                    }

                    message.put("products", productsArray);
                } else {
                    message.put("status", false);
                }

                Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void retrieveProducts(JSONObject params) {
        try {
            String callback = params.getString("callback");
            RBIABManager.getInstance(context).retrieveProducts(new OnProductsRetrievedListenerCallback(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginGameNetworkReceiver(JSONObject params) {
        RedBitCocosActivity activity = (RedBitCocosActivity)context;
        // Starts sign-in only when signed out. Nothing is sent back to native code either way.
        if (!activity.isSignedIn()) {
            activity.beginUserInitiatedSignIn();
        }
    }

    public void submitScoreReceiver(JSONObject params) {
        try {
            // The "leaderboard" value is an index into kLeaderboardsIDAndroid. A value outside its
            // bounds throws ArrayIndexOutOfBoundsException, which the JSONException handler below
            // does not catch.
            int leaderboard_id = params.getInt("leaderboard");
            int score = params.getInt("score");

            RedBitCocosActivity activity = (RedBitCocosActivity)context;
            // When the player is signed out, the score is not submitted, and it is not queued for
            // later.
            if (activity.isSignedIn()) {
                Games.Leaderboards.submitScore(activity.getApiClient(), RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id], score);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openLeaderboardReceiver(JSONObject params) {
        try {
            int leaderboard_id = params.getInt("leaderboard");

            RedBitCocosActivity activity = (RedBitCocosActivity)context;
            Log.d("fork", "Open leaderboard " + leaderboard_id);

            // When signed out, this starts sign-in instead, and the leaderboard is not opened
            // afterwards by this method.
            if (activity.isSignedIn()) {
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(activity.getApiClient(),
                        RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id]), REQUEST_LEADERBOARD);
            } else {
                activity.beginUserInitiatedSignIn();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(JSONObject params) {
        try {
            String category = params.getString("category");
            String action = params.getString("action");

            RedBitCocosActivity activity = (RedBitCocosActivity) context;
            // The application object must be a RedBitApp, or this cast throws.
            Tracker t = ((RedBitApp)activity.getApplication()).getGlobalTracker();
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /* * * * * * * * * * * * * * * * * * * * *
     *                                       *
     *                OBSERVERS              *
     *                                       *
     * * * * * * * * * * * * * * * * * * * * */

    private BroadcastReceiver adMobBannerLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject message = new JSONObject();
                // This context is the broadcast's parameter, which hides the outer field.
                double bannerH = RBAdMobManager.getInstance(context).getBannerHPoints();
                message.put("h", bannerH);

                // The callback name is fixed, so native code must listen for "bannerLoadCallback".
                Cocos2dxHelper.runOnGLThread(new CocosRunnable("bannerLoadCallback", message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver failedTransactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject message = new JSONObject();
                // No intent extras are read, so every failed transaction reports the same message,
                // with an empty product_id.
                message.put("status", false);
                message.put("product_id", "");

                Cocos2dxHelper.runOnGLThread(new CocosRunnable("failedTransactionCallback", message));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    private BroadcastReceiver productPurchasedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                JSONObject message = new JSONObject();
                // getExtras() returns null for an intent without extras, which makes this line
                // throw NullPointerException. If a key is absent, getString gives null, and
                // org.json's put with a null value leaves the key out.
                message.put("product_id", intent.getExtras().getString("product_id"));
                message.put("transaction_id", intent.getExtras().getString("transaction_id"));

                // Both ids go to the fixed "productPurchasedCallback". Native code later passes
                // transaction_id back through finishTransaction.
                Cocos2dxHelper.runOnGLThread(new CocosRunnable("productPurchasedCallback", message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



    /* * * * * * * * * * * * * * * * * * * * *
     *                                       *
     *                 RUNNABLES             *
     *                                       *
     * * * * * * * * * * * * * * * * * * * * */

    private class CocosRunnable implements Runnable {
        /**
         * Payload sent as-is; it is built entirely before the runnable is posted and is not
         * changed afterwards.
         */
        private JSONObject params;
        private String callback;

        public CocosRunnable(String callback, JSONObject params) {
            this.params = params;
            this.callback = callback;
        }

        /**
         * Posted through Cocos2dxHelper.runOnGLThread, so the message reaches native code on the
         * GL thread rather than the UI or broadcast thread.
         */
        public void run() {
            AndroidNDKHelper.SendMessageWithParameters(callback, params);
        }
    }
}
