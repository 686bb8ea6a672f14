package it.galsatia.redbitsdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings.Secure;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.BillingStore;
import com.easyndk.classes.AndroidNDKHelper;
import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Android host under Robolectric. It gives what the device gives: a connected network (Robolectric's
 * default), a Google account, and Google Play's billing service, bound to a BillingStore with a catalogue of the
 * app's SKUs. It starts the manifest's launcher activity, plays the game's part through the EasyNDK bridge, and
 * plays the store's purchase screen, which answers unpaid unless a test pays. Its device has an ANDROID_ID.
 */
public class Host {

	public final Application app = RuntimeEnvironment.getApplication();
	public final BillingStore store = new BillingStore(app);
	public ActivityController<RedBitCocosActivity> controller;
	public RedBitCocosActivity activity;
	private IntentSenderRequest answered;

	public Host() throws Exception {
		// the singletons keep their context until its activity is destroyed: each host starts afresh
		for (Class<?> c : new Class<?>[] { RedBitFWProxy.class, RBIABManager.class, RBAdMobManager.class,
				LocalBroadcastManager.class })
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		ReflectionHelpers.setStaticField(ParseInstallation.class, "sCurrent", null);
		AndroidNDKHelper.sentToGame.clear();

		for (int i = 0; i < RBAppConstants.kIABItemsIDs.length; i++)
			store.addProduct(RBAppConstants.kIABItemsIDs[i], "Product " + (i + 1), "0,99 €", 990000, "EUR");
		Intent billing = new Intent(BillingStore.BIND_ACTION).setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", BillingStore.class.getName()), store);
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
	}

	@SuppressWarnings("unchecked")
	public RedBitCocosActivity start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<RedBitCocosActivity> launcher = (Class<RedBitCocosActivity>) Class
				.forName(launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(launcher, launch).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	// hands a message to the proxy as the game does, then lets the app run
	public void send(String method, String params) throws Exception {
		AndroidNDKHelper.ReceiveCppMessage(method, new JSONObject(params));
		settle();
	}

	// runs the main looper until the billing helper's threads are done, answering the store's purchase screen
	public void settle() throws Exception {
		boolean busy;
		do {
			busy = billingBusy();
			shadowOf(getMainLooper()).idle();
			IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
			if (request != null && request != answered) {
				answered = request;
				Intent data = new Intent();
				int resultCode = store.answerPurchase(data);
				shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
				busy = true;
			}
			if (busy)
				Thread.sleep(5);
		} while (busy || billingBusy());
	}

	private static boolean billingBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("IabHelper") && t.isAlive())
				return true;
		return false;
	}

	// the last message that the game got under this callback name, or null
	public static JSONObject toGame(String callback) throws Exception {
		for (int i = AndroidNDKHelper.sentToGame.size() - 1; i >= 0; i--) {
			String line = AndroidNDKHelper.sentToGame.get(i);
			if (line.startsWith(callback + " "))
				return new JSONObject(line.substring(callback.length() + 1));
		}
		return null;
	}
}
