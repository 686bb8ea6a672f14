/*
 * Binds the billing service and turns its calls into listener callbacks. startSetup must end with
 * an OK answer before launchPurchaseFlow or queryInventoryAsync will act, since both check
 * mSetupDone. launchPurchaseFlow stores its request code and listener so that handleActivityResult
 * can match the store's reply. Inventory and consume calls run on a new thread and post the
 * listener call to the main looper; dispose unbinds and clears the shared state.
 */
package it.galsatia.redbitsdk.iabhelperutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Speaks version 3 of Google Play's in-app billing service. Purchases are not signature-checked here: the public
 * key that it is given is not used.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// billing service response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Also what startSetup reports when the service cannot be bound at all.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// the helper's own response codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * All negative, so IabResult.isSuccess, which tests for zero only, treats each one as a
	 * failure.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_NOT_SET_UP = -1011;

	/**
	 * The key under which both the service's Bundles and the purchase reply Intent carry their
	 * response code.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;

	private Context mContext;
	/**
	 * Bound to the main looper, so listener calls posted here run on the UI thread whichever
	 * thread did the work.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private String mDebugTag = "IabHelper";
	/**
	 * Set only by a setup whose isBillingSupported answer was OK, and cleared by dispose.
	 */
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * These two mark one outstanding purchase; handleActivityResult accepts a result only while
	 * the listener is set and the request code matches.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so bindService and unbindService go through the same
		// context.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	// binds the billing service and checks that it supports in-app billing
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Setup counts as done only when the service answers OK for in-app items; any
					// other code still reaches the listener, as a failed result.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(response, "Billing v3 support: " + response));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException in setup."));
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// If binding fails at once, the listener hears BILLING_UNAVAILABLE synchronously on the
		// caller's thread; otherwise it is called later from onServiceConnected.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Cleared first so that later purchase and inventory calls report NOT_SET_UP.
		mSetupDone = false;
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// With the listener gone, a late activity result is no longer handled by
		// handleActivityResult.
		mPurchaseListener = null;
	}

	// asks the store for the buy intent with the developer payload and starts it for a result
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		// Without setup, the listener is called at once on this thread with a null purchase.
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		try {
			// extraData goes to the store as the developer payload, which comes back in the
			// purchase data's developerPayload field.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the intent starts, so the result that arrives later can be matched.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes to the activity's onActivityResult, which must pass it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException in purchase."),
					null);
		}
	}

	// takes only the result of its own purchase flow
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code, or when no flow is outstanding, so the caller
		// can handle the result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each flow is answered once even if the same result
		// arrives twice.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK; a null Intent becomes BAD_RESPONSE.
		int response = data == null ? IABHELPER_BAD_RESPONSE
				: data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// Cancellation is checked first, so a canceled flow reports USER_CANCELLED whatever code
		// the data holds.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// For example, RESULT_OK with a null data Intent ends here with
			// IABHELPER_BAD_RESPONSE.
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			try {
				Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
			}
		}
		// True once the result was taken, whatever its outcome.
		return true;
	}

	// lists the owned purchases and, when asked, the SKU details, off the UI thread
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Even the not-set-up answer is posted, so the listener always runs on the main thread,
		// after this method returns.
		if (!mSetupDone) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."),
							null);
				}
			});
			return;
		}
		// Captured before the thread starts, so the worker keeps this reference even if dispose
		// clears mService meanwhile.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
					response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// Inventory keys purchases by SKU, so of two entries with the same SKU
						// only the later one is kept.
						for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
							inv.addPurchase(new Purchase(data));
					}
					// SKU details are requested only after the owned purchases came back OK;
					// moreSkus must then be non-null, since it is copied.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						Bundle query = new Bundle();
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
						Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
						response = details.getInt(RESPONSE_CODE);
						if (response == BILLING_RESPONSE_RESULT_OK) {
							for (String json : details.getStringArrayList("DETAILS_LIST"))
								inv.addSkuDetails(new SkuDetails(json));
						}
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				// For example, an OK purchase list followed by a details error gives a failed
				// result, and the listener then gets a null inventory.
				final IabResult result = new IabResult(response, "Inventory refresh: " + response);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}, "IabHelper query").start();
	}

	// consumes the purchase by its token, off the UI thread
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// Consumes by purchase token; the service's answer becomes the result code, so
					// 0 means consumed, and the listener gets the purchase back together with that
					// result.
					response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume of " + purchase.getSku() + ": " + response);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}, "IabHelper consume").start();
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(mDebugTag, msg);
	}
}
