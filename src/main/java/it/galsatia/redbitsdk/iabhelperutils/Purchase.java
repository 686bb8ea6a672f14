/*
 * Parses a purchase JSON string once, in the constructor, and keeps the raw text for toString.
 */
package it.galsatia.redbitsdk.iabhelperutils;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase, as the store's purchase data describes it
public class Purchase {
	private String mOrderId;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string for a missing key, so only text that is not a JSON
		// object throws; for example, an object holding only productId yields an empty order id,
		// payload and token.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
