package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.codec.binary.Base64;

import it.galsatia.redbitsdk.iabhelperutils.IabHelper;
import it.galsatia.redbitsdk.iabhelperutils.IabResult;
import it.galsatia.redbitsdk.iabhelperutils.Inventory;
import it.galsatia.redbitsdk.iabhelperutils.Purchase;
import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RBIABManager extends BroadcastReceiver implements
		IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.OnConsumeFinishedListener,
		IabHelper.OnIabSetupFinishedListener, Observer {

	public interface OnProductsRetrievedListener {
		void onProductsRetrieved(boolean success,
				ArrayList<SkuDetails> products);
	}

	private Map<String, Purchase> pendingTransaction = new HashMap<String, Purchase>();
	private static RBIABManager mInstance;
	private ArrayList<SkuDetails> products = new ArrayList<SkuDetails>();
	private OnProductsRetrievedListener productsRetrievedlistener;
	// Google Play In-App Billing helper object
	private IabHelper mHelper;
	private Inventory currentInventory;
	private Context context;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 70001;

	public static final String productPurchased = "productPurchased";
	public static final String failedTransaction = "failedTransaction";

	private static final String HMAC_ALGORITHM = "HmacSHA1";

	private RBIABManager(Context context) {

		this.context = context;

		// Create the helper, passing it our context and the public key to
		// verify signatures with

		String kPk = RBUtils
				.XORDecode("eHp/engPd3l7Aw0XWAoNdQoWAXd3aH13ICctdnJjC3R6LSt0IlR5diIwfXlBXBkcLGhBYFgYEQ5aUSVNVXdLe1tjRmABBmQYCzwcM2ETNWtXFwJmW3VRQFg8F1ZiegBbAgAGdVRfZkRQCA1gQgUMAFYAd2MJCiBWJDgDUV94B2BcQ25WBwtuQktSEgpDJAtKBwVzU1RQc0U3HwttalBJU300BFMyeEhkKjJzX1daJVwMQQRdVwMWBQ1RFikGWF4CfUtjUEZVYWZxUVRJVg82QVYqUHsHD1EHKgAwYxhxWFsHHFJ/MgoBAgwAUnZwBS8hMQBlYi8TNjcRJjNWUB5ZSVJ9RF1SInEAfAYoFUATPVdKLGVYe3Nwaxg3CXFEBAJibwVWUzhAQUVSLEkPWX9XFgVVYGgkNAIpKVg1LWl3XX12Bm53RikBVnAlF1VTFhJ+Ag0BewAMSmUmFFJhdnVmcEEVNFwTRQFzEzZfb3hABEoydEBgCywqPQkAAyBFeVt9UUR/fHA0d3U=",
						"YOUR_SECRET_KEY");
		mHelper = new IabHelper(context, kPk);

		mHelper.enableDebugLogging(true, "fork");

	}

	public void init() {
		// we check connection internet status
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
		// if network is available we can perfrom setup otherwise we wait for
		// internet connection
		if (!isConnected) {
			// we register broadcast receiver to be notified when device gets
			// network
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e2) {

			}
			context.registerReceiver(this, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		} else {
			mHelper.startSetup(this);
		}
	}

	static RBIABManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (RBIABManager.class) {
				if (mInstance == null) {
					mInstance = new RBIABManager(context);
				}
			}
		}
		return mInstance;
	}

	public void trackIAPEvent(Purchase purchase, String action, String label,
			boolean purchaseStatus) {

		RedBitCocosActivity activity = (RedBitCocosActivity) context;
		RedBitApp app = (RedBitApp) activity.getApplication();

		Tracker t = app.getGlobalTracker();
		SkuDetails sku = getProduct(purchase.getSku());

		if (sku != null && purchaseStatus) {

			t.send(new HitBuilders.TransactionBuilder()
					.setTransactionId(purchase.getOrderId())
					.setAffiliation("Google Play Store")
					.setRevenue(sku.getPriceMicros()).setTax(0.0)
					.setShipping(0.0).setCurrencyCode(sku.getCurrencyCode())
					.build());

			t.send(new HitBuilders.ItemBuilder()
					.setTransactionId(purchase.getOrderId())
					.setName(sku.getTitle()).setSku(sku.getSku())
					.setCategory(action).setPrice(sku.getPriceMicros())
					.setQuantity(1).setCurrencyCode(sku.getCurrencyCode())
					.build());
		}

	}

	public void retrieveProducts(OnProductsRetrievedListener listener) {

		if (products.size() > 0) {

			listener.onProductsRetrieved(true, products);

		} else if (productsRetrievedlistener != null) {

			listener.onProductsRetrieved(false, null);

		} else {
			// Query the inventory (if products have been already retrieved
			// return those list

			productsRetrievedlistener = listener;
			List<String> skuList = Arrays.asList(RBAppConstants.kIABItemsIDs);
			mHelper.queryInventoryAsync(true, skuList, this);
		}

	}

	public void buyProduct(String product_id) {

		// Starts the purchase flow
		Log.d("fork", "Launching purchase flow");
		String payload = getDeveloperPayload(product_id);
		mHelper.launchPurchaseFlow((Activity) context, product_id, RC_REQUEST,
				this, payload);

	}

	// Removes the transaction from the pending list once it has been handled
	public void finishTransaction(String transaction_id) {

		Log.d("fork", "finish transaction: " + transaction_id);

		if (pendingTransaction.containsKey(transaction_id)) {
			pendingTransaction.remove(transaction_id);
		}

	}

	public void checkConsumable() {

		if (currentInventory != null) {

			Log.d("fork", "Check for consumable products not consumed");

			// check if there is some item not "consumed" by server therefore
			// local
			// inventory
			// will not contain detail like price
			for (int i = 0; i < RBAppConstants.kIABItemsIDs.length; i++) {

				Purchase purchaseCheck = currentInventory
						.getPurchase(RBAppConstants.kIABItemsIDs[i]);

				if (purchaseCheck != null) {

					Log.d("fork", "Not consumed product");

					if (!pendingTransaction.containsKey(purchaseCheck
							.getOrderId())) {
						pendingTransaction.put(purchaseCheck.getOrderId(),
								purchaseCheck);
					}

					mHelper.consumeAsync(
							currentInventory
									.getPurchase(RBAppConstants.kIABItemsIDs[i]),
							this);

				}
			}
		}
	}

	public SkuDetails getProduct(String product_id) {
		SkuDetails product = null;

		for (SkuDetails s : products) {

			if (s.getSku().equals(product_id)) {
				product = s;
				break;
			}
		}

		return product;
	}

	public String getDeveloperPayload(String product_id) {
		String payload = product_id + Build.SERIAL + Build.FINGERPRINT;
		String result = "";

		try {
			SecretKeySpec signingKey = new SecretKeySpec(
					"YOUR_SECRET_KEY"
							.getBytes("UTF-8"),
					HMAC_ALGORITHM);
			Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(payload.getBytes("UTF-8"));
			result = new String(Base64.encodeBase64(rawHmac));

		} catch (Exception e) {
			// invalid payload; result = ""
		}
		return result;
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payloadRemote = p.getDeveloperPayload();
		String source = p.getSku() + Build.SERIAL + Build.FINGERPRINT;
		String payloadLocal = "";

		try {
			SecretKeySpec signingKey = new SecretKeySpec(
					"YOUR_SECRET_KEY"
							.getBytes("UTF-8"),
					HMAC_ALGORITHM);
			Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(source.getBytes("UTF-8"));
			payloadLocal = new String(Base64.encodeBase64(rawHmac));

		} catch (Exception e) {
			// payload cannot be computed, reject it
			return false;
		}

		Log.d("fork", "Verify payload - local: " + payloadLocal + " remote: "
				+ payloadRemote);

		return payloadLocal.equals(payloadRemote);
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mHelper == null)
			return false;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			return false;
		} else {
			Log.d("fork", "onActivityResult handled by IABUtil.");

			return true;
		}

	}

	@Override
	public void update(Observable observable, Object data) {

		String event = (String) data;

		if (event.equals("onDestroy")) {
			// Iap manager should be released on activity destroy
			if (mHelper != null) {

				mHelper.dispose();
				mHelper = null;
			}
			mInstance = null;
		}

	}

	/* Google Play In-App callback */
	/* BEGIN CODE */

	// called when the network status has been changed
	// if network is available we perform iap setup
	@Override
	public void onReceive(Context receiverContext, Intent intent) {

		// we check connection internet status
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		// if we are connected and have no products yet we retrieve them
		if (isConnected && products.size() == 0) {

			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e2) {

			}

			List<String> skuList = Arrays.asList(RBAppConstants.kIABItemsIDs);

			if (mHelper == null) {

				String kPk = RBUtils
						.XORDecode(
								"eHp/engPd3l7Aw0XWAoNdQoWAXd3aH13ICctdnJjC3R6LSt0IlR5diIwfXlBXBkcLGhBYFgYEQ5aUSVNVXdLe1tjRmABBmQYCzwcM2ETNWtXFwJmW3VRQFg8F1ZiegBbAgAGdVRfZkRQCA1gQgUMAFYAd2MJCiBWJDgDUV94B2BcQ25WBwtuQktSEgpDJAtKBwVzU1RQc0U3HwttalBJU300BFMyeEhkKjJzX1daJVwMQQRdVwMWBQ1RFikGWF4CfUtjUEZVYWZxUVRJVg82QVYqUHsHD1EHKgAwYxhxWFsHHFJ/MgoBAgwAUnZwBS8hMQBlYi8TNjcRJjNWUB5ZSVJ9RF1SInEAfAYoFUATPVdKLGVYe3Nwaxg3CXFEBAJibwVWUzhAQUVSLEkPWX9XFgVVYGgkNAIpKVg1LWl3XX12Bm53RikBVnAlF1VTFhJ+Ag0BewAMSmUmFFJhdnVmcEEVNFwTRQFzEzZfb3hABEoydEBgCywqPQkAAyBFeVt9UUR/fHA0d3U=",
								"YOUR_SECRET_KEY");
				mHelper = new IabHelper(context, kPk);
				mHelper.startSetup(this);

			} else {
				mHelper.queryInventoryAsync(true, skuList, this);
			}
		}

	}

	/**
	 * Called to notify that setup is complete.
	 * 
	 * @param result
	 *            The result of the setup process.
	 **/
	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d("fork", "Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			Log.d("fork", "Problem setting up in-app billing: " + result);
			return;
		}

		if (mHelper == null)
			return;

		Log.d("fork", "Setup successful. Querying inventory.");

		List<String> skuList = Arrays.asList(RBAppConstants.kIABItemsIDs);
		mHelper.queryInventoryAsync(true, skuList, this);
	}

	/**
	 * Callback that notifies when a purchase is finished.
	 * 
	 * @param result
	 *            Result of the purchase.
	 * @param purchase
	 *            Purchase information.
	 **/
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d("fork", "Purchase finished: " + result + ", purchase: "
				+ purchase);

		// if we were disposed of in the meantime, quit.
		if (mHelper == null)
			return;

		// Here we check if the purchase failed
		if (result.isFailure()) {

			RBUtils.displayAlert(context, "Error",
					"Unable to purchase requested product. Try again later.");

			if (purchase != null)

				trackIAPEvent(purchase, "IAP fallito", result.getMessage(),
						false);

			// Notify the failed transaction
			Intent intent = new Intent(failedTransaction);

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			return;
		}

		if (!verifyDeveloperPayload(purchase)) {

			RBUtils.displayAlert(context, "Error",
					"Unable to purchase requested product. Try again later.");
			trackIAPEvent(purchase, "Payload invalido", "Payload Invalido",
					false);
			// Notify the failed transaction
			Intent intent = new Intent(failedTransaction);

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return;
		}

		Log.d("fork", "Purchase successful.");

		if (!pendingTransaction.containsKey(purchase.getOrderId())) {
			pendingTransaction.put(purchase.getOrderId(), purchase);
		}

		// Consume the item once the purchase finished
		mHelper.consumeAsync(purchase, this);

	}

	/**
	 * Callback that notifies when a consumption operation finishes.
	 * 
	 * @param purchase
	 *            Purchase information.
	 * @param result
	 *            The result of consumption operation.
	 **/
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("fork", "Consumption finished. Purchase: " + purchase
				+ ", result: " + result);

		// if we were disposed of in the meantime, quit.
		if (mHelper == null)
			return;

		if (result.isSuccess()) {
			Log.d("fork", "Consumption successful. Provisioning.");

			trackIAPEvent(purchase, "IAP verificato", "IAP verificato", true);
			// Item has been consumed, notify the purchase
			Intent intent = new Intent(productPurchased);

			intent.putExtra("product_id", purchase.getSku());
			intent.putExtra("transaction_id", purchase.getOrderId());

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		} else {
			Log.d("fork", "Consumption failed");

			// Notify the failed transaction
			Intent intent = new Intent(failedTransaction);

			RBUtils.displayAlert(context, "Error",
					"Unable to purchase requested product. Try again later.");

			trackIAPEvent(purchase, "Consume fallito", "Consume fallito", false);

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}

		Log.d("fork", "End consumption flow.");

	}

	// notify to the engine that a list of products is available or failed to retrieve
	/**
	 * Callback that notifies when an inventory query operation finishes.
	 * 
	 * @param result
	 *            Result of the operation.
	 * @param inventory
	 *            Inventory list.
	 **/
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d("fork", "Query inventory finished.");
		boolean error = false;

		if (mHelper == null) {
			error = true;
		} else if (result.isFailure()) {
			Log.d("fork", "Failed to query inventory: " + result);
			error = true;

			// retry the setup on this response code
			if (result.getResponse() == IabHelper.IABHELPER_NOT_SET_UP) {
				mHelper.startSetup(this);
			}

		} else {

			Log.d("fork", "Query inventory was successful.");

			// we update local product list
			products.clear();

			for (int i = 0; i < RBAppConstants.kIABItemsIDs.length; i++) {

				if (inventory.hasDetails(RBAppConstants.kIABItemsIDs[i])) {
					products.add(inventory
							.getSkuDetails(RBAppConstants.kIABItemsIDs[i]));
				}

			}

		}

		if (error) {
			if (productsRetrievedlistener!=null)
			{
				productsRetrievedlistener.onProductsRetrieved(false, null);
				productsRetrievedlistener = null;
			}
			

		} else {

			currentInventory = inventory;

			if (productsRetrievedlistener!=null)
			{
				productsRetrievedlistener.onProductsRetrieved(true, products);
				productsRetrievedlistener = null;
			}
			
		}

	}

	/* END CODE */

}
