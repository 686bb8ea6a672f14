/*
 * Holds SKU details and owned purchases in two maps keyed by SKU, filled through package-private
 * adders by the helper's inventory query; a later entry with the same SKU replaces the earlier
 * one.
 */
package it.galsatia.redbitsdk.iabhelperutils;

import java.util.HashMap;
import java.util.Map;

// The SKU details and the owned purchases that an inventory query found
public class Inventory {
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
