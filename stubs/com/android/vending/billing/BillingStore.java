// Stand-in for Google Play's store behind the in-app billing service. It sells the products of the catalogue that
// the host gives it, keeps what is owned and consumes it by purchase token. It answers unpaid: its purchase screen
// cancels unless a test's own call to setPaid(true) pays, and then the result carries the purchase data with the
// developer payload it was given.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
			ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
	private String mPendingSku;
	private String mPendingPayload;
	private boolean mPaid;
	private int mOrders;

	public BillingStore(Context context) {
		mContext = context;
	}

	public synchronized void addProduct(String sku, String title, String price, long priceMicros, String currency)
			throws JSONException {
		mCatalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("price", price).put("price_amount_micros", priceMicros).put("price_currency_code", currency)
				.toString());
	}

	public synchronized void setPaid(boolean paid) {
		mPaid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only the "inapp" type at API 3 or later is supported here; the real Play service can
		// also report subscriptions ("subs") as supported.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (mCatalogue.containsKey(sku))
				details.add(mCatalogue.get(sku));
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (!mCatalogue.containsKey(sku))
			return response(ITEM_UNAVAILABLE);
		for (JSONObject purchase : mOwned.values())
			if (sku.equals(purchase.optString("productId")))
				return response(ITEM_ALREADY_OWNED);
		mPendingSku = sku;
		mPendingPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	// what the purchase screen answers for the pending purchase: puts it in data, returns the result code
	public synchronized int answerPurchase(Intent data) throws JSONException {
		if (!mPaid || mPendingSku == null) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return Activity.RESULT_CANCELED;
		}
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + (++mOrders))
				.put("packageName", mContext.getPackageName()).put("productId", mPendingSku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", mPendingPayload).put("purchaseToken", token);
		mOwned.put(token, purchase);
		mPendingSku = null;
		data.putExtra("RESPONSE_CODE", OK);
		// The real purchase result also carries an INAPP_DATA_SIGNATURE extra; this stub hands
		// back the purchase data unsigned.
		data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		return Activity.RESULT_OK;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (JSONObject purchase : mOwned.values())
			data.add(purchase.toString());
		Bundle answer = response(OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
