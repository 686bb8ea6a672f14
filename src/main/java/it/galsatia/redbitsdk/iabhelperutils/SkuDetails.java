/*
 * Reads a SKU details JSON string into fixed fields once, at construction; missing keys become
 * empty strings, or zero for the micros price.
 */
package it.galsatia.redbitsdk.iabhelperutils;

import org.json.JSONException;
import org.json.JSONObject;

// A product's listing, as the store's SKU details describe it
public class SkuDetails {
	private String mSku;
	private String mPrice;
	private long mPriceMicros;
	private String mCurrencyCode;
	private String mTitle;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		// Micros are millionths of the currency unit, so 990000 stands for 0.99, while mPrice
		// keeps the store's formatted text.
		mPriceMicros = o.optLong("price_amount_micros");
		mCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceMicros() {
		return mPriceMicros;
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}
}
