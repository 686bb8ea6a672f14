package it.galsatia.redbitsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: RedBitApp and the launcher activity come up in their host, Robolectric. Then it plays the game:
 * each line of the file named by -Dmessages is a proxy method name and its JSON parameters. It prints what comes
 * back to the game ("to game:"), the analytics hits, the activities started and the alerts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private int alertsShown;

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.start();
		report(host);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
			String[] message = line.trim().split("\\s+", 2);
			if (message[0].isEmpty())
				continue;
			System.out.println("> " + line.trim());
			host.send(message[0], message.length > 1 ? message[1] : "{}");
			report(host);
		}
		System.out.println("splash on screen: " + (host.activity.getWindow().getDecorView().findViewWithTag("splash") != null));
	}

	private void report(Host host) {
		IntentForResult started;
		while ((started = shadowOf(host.activity).getNextStartedActivityForResult()) != null)
			System.out.println("started: " + started.intent + (started.intent.getExtras() == null ? "" : " "
					+ started.intent.getExtras()) + (started.requestCode < 0 ? "" : " for request " + started.requestCode));
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(alertsShown, ShadowDialog.getShownDialogs().size())) {
			System.out.println("alert: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
					+ shadowOf((AlertDialog) dialog).getMessage());
			alertsShown++;
		}
	}
}
