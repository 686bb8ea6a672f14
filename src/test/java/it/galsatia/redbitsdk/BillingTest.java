/*
 * Exercises the billing messages against Host's store: listing products, setting up once the
 * network returns, purchases that fail, paid purchases that are consumed, and releasing the
 * service. Answers reach the game under callback names and are read back with Host.toGame; alerts
 * are read from the latest dialog. storeOwnsAny asks the store directly whether any purchase is
 * still unconsumed.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easyndk.classes.AndroidNDKHelper;

import it.galsatia.redbitsdk.iabhelperutils.IabResult;
import it.galsatia.redbitsdk.iabhelperutils.Purchase;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * The first configured product id, which the store lists as Product 1.
	 */
	private static final String SKU = RBAppConstants.kIABItemsIDs[0];
	private Host host;
	private ConnectivityManager network;
	private NetworkInfo online;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		network = host.app.getSystemService(ConnectivityManager.class);
		// The starting network info is kept so that a test can go offline and then restore it.
		online = network.getActiveNetworkInfo();
	}

	private void buy(String sku) throws Exception {
		host.send("buyProduct", "{\"callback\": \"bought\", \"product_id\": \"" + sku + "\"}");
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private boolean storeOwnsAny() throws Exception {
		return !host.store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
	}

	@Test
	public void retrieveProductsListsTheCatalogue() throws Exception {
		host.start();
		host.send("retrieveProducts", "{\"callback\": \"products\"}");

		JSONObject answer = Host.toGame("products");
		assertTrue(answer.getBoolean("status"));
		JSONArray products = answer.getJSONArray("products");
		assertEquals(RBAppConstants.kIABItemsIDs.length, products.length());
		assertEquals("Product 1", products.getJSONObject(0).getString("title"));
		assertEquals(SKU, products.getJSONObject(0).getString("id"));
		// The price is the store's formatted text, as the game receives it.
		assertEquals("0,99 €", products.getJSONObject(0).getString("price"));
	}

	@Test
	public void retrieveProductsFailsBeforeSetupThenSetsUpAgain() throws Exception {
		shadowOf(network).setActiveNetworkInfo(null);
		host.start();
		host.send("retrieveProducts", "{\"callback\": \"products\"}");
		// Offline at start, setup has not run, so the answer is a bare false status; the next
		// request, still offline, succeeds.
		assertEquals("{\"status\":false}", Host.toGame("products").toString());

		host.send("retrieveProducts", "{\"callback\": \"products\"}");
		assertTrue(Host.toGame("products").getBoolean("status"));
	}

	@Test
	public void offlineStartSetsUpWhenTheNetworkComes() throws Exception {
		shadowOf(network).setActiveNetworkInfo(null);
		host.start();
		// Offline, start binds no billing service.
		assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());

		shadowOf(network).setActiveNetworkInfo(online);
		// The connectivity broadcast starts the deferred setup, and settle lets it finish.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
		host.send("retrieveProducts", "{\"callback\": \"products\"}");
		assertEquals(2, Host.toGame("products").getJSONArray("products").length());
	}

	@Test
	public void buyProductOfflineOrUnknownAlertsAndFails() throws Exception {
		host.start();
		// as on a device, the game's message comes in on its GL thread
		Thread gl = new Thread(() -> {
			try {
				// The game's JSON here uses unquoted keys and values, which org.json accepts.
				AndroidNDKHelper.ReceiveCppMessage("buyProduct", new JSONObject("{callback: bought, product_id: unknown}"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		gl.start();
		gl.join();
		// settle runs the work posted from the GL thread before the answer and the alert are
		// checked.
		host.settle();
		assertEquals("Product not available", Host.toGame("bought").getString("error"));
		assertEquals("Product not available", alert());

		// Offline, even a known product fails, with its own message in both the answer and the
		// alert.
		shadowOf(network).setActiveNetworkInfo(null);
		buy(SKU);
		assertFalse(Host.toGame("bought").getBoolean("status"));
		assertEquals("Internet connection not available", Host.toGame("bought").getString("error"));
		assertEquals("Internet connection not available", alert());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		host.start();
		buy(SKU);

		// Without setPaid the store's purchase does not go through, so only the failure callback
		// fires.
		assertFalse(Host.toGame("failedTransactionCallback").getBoolean("status"));
		assertNull(Host.toGame("productPurchasedCallback"));
		assertEquals("Unable to purchase requested product. Try again later.", alert());
	}

	@Test
	public void paidPurchaseIsConsumedReportedAndFinished() throws Exception {
		RedBitCocosActivity activity = host.start();
		host.store.setPaid(true);
		buy(SKU);

		JSONObject purchased = Host.toGame("productPurchasedCallback");
		assertEquals(SKU, purchased.getString("product_id"));
		assertEquals("GPA.0000-1", purchased.getString("transaction_id"));
		// The paid purchase has been consumed, so the store owns nothing afterwards.
		assertFalse(storeOwnsAny());
		// The third hit is the item hit for the purchase, keyed by its order id.
		Map<String, String> item = ((RedBitApp) activity.getApplication()).getGlobalTracker().getHits().get(2);
		assertEquals("item", item.get("&t"));
		assertEquals("GPA.0000-1", item.get("&ti"));

		// The pending map is read by reflection; it holds the order until the game sends
		// finishTransaction.
		Map<String, ?> pending = ReflectionHelpers.getField(RBIABManager.getInstance(activity), "pendingTransaction");
		assertTrue(pending.containsKey("GPA.0000-1"));
		host.send("finishTransaction", "{\"transaction_id\": \"GPA.0000-1\"}");
		assertFalse(pending.containsKey("GPA.0000-1"));
	}

	@Test
	public void iapReadyConsumesWhatTheStoreStillHolds() throws Exception {
		host.store.setPaid(true);
		// The purchase is made in the store before start, so it is still owned when the activity
		// opens.
		host.store.getBuyIntent(3, host.app.getPackageName(), SKU, "inapp", "payload");
		host.store.answerPurchase(new Intent());
		host.start();
		assertTrue(storeOwnsAny());

		// IAPReady makes the activity report and consume what the store still holds.
		host.send("IAPReady", "{}");
		assertEquals(SKU, Host.toGame("productPurchasedCallback").getString("product_id"));
		assertFalse(storeOwnsAny());
	}

	@Test
	public void purchaseWithAForeignPayloadFails() throws Exception {
		RedBitCocosActivity activity = host.start();
		host.store.setPaid(true);
		// The payload forged is not what the activity sends, so the purchase is refused and stays
		// unconsumed.
		host.store.getBuyIntent(3, host.app.getPackageName(), SKU, "inapp", "forged");
		Intent data = new Intent();
		host.store.answerPurchase(data);
		// The purchase goes straight to onIabPurchaseFinished, without a purchase flow.
		RBIABManager.getInstance(activity).onIabPurchaseFinished(new IabResult(0, "Success"),
				new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA")));
		host.settle();

		assertFalse(Host.toGame("failedTransactionCallback").getBoolean("status"));
		assertNull(Host.toGame("productPurchasedCallback"));
		assertTrue(storeOwnsAny());
	}

	@Test
	public void destroyReleasesTheBillingService() throws Exception {
		host.start();
		// Exactly one service connection is bound after start, and destroy unbinds it.
		assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());

		host.controller.pause().stop().destroy();
		assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
	}
}
