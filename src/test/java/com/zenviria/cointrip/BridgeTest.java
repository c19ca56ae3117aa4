/*
 * Checks Bridge's device-facing calls: toast, device and app info, mail and web intents, and the
 * update and rating dialogs. Started intents come from the activity's shadow, dialogs from
 * ShadowAlertDialog, and the messages sent to Unity from the log that unityMessages reads.
 */
package com.zenviria.cointrip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class BridgeTest extends LaunchedGame {

	Intent started() {
		// Consumes the next started intent, so each call sees a new one; null once none remain.
		return shadowOf(activity).getNextStartedActivity();
	}

	void assertViewed(String url) {
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	void click(AlertDialog dialog, int button, String text) {
		assertEquals(text, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper before any result is checked.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void toastShowsShortMessage() {
		Bridge.showToast("Saved!");
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void deviceAndAppInfoComeFromTheDevice() {
		// Before the telephony shadow has a device id, the IMEI comes back empty.
		assertEquals("", Bridge.getIMEI());
		ShadowBuild.setModel("Pixel 9");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("a4:5e:60:e2:11:22");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Three labeled lines, each ending in a newline; the version 10 is the one getApkVersion
		// gives and 35 is the SDK level the test runs against.
		assertEquals("App Version: 10\nDevice: Pixel 9\nSDK Version: 35\n", Bridge.getSystemInfos());
		assertEquals("10", Bridge.getApkVersion());
		assertEquals("Pixel 9", Bridge.getDeviceModel());
		assertEquals("358240051111110", Bridge.getIMEI());
		assertEquals("9774d56d682e549c", Bridge.getAndroidID());
		assertEquals("a4:5e:60:e2:11:22", Bridge.getMACAddress());
	}

	@Test
	public void eMailGoesThroughAChooser() {
		// Arguments are address, subject, chooser title and body, in that order, as the asserts
		// below show.
		Bridge.sendEMail("support@example.com", "Coin Trip feedback", "Send mail", "Hello");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("plain/text", email.getType());
		assertArrayEquals(new String[] {"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Coin Trip feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openUrlViewsThePage() {
		Bridge.openUrl("https://example.com/news");
		assertViewed("https://example.com/news");
	}

	@Test
	public void updateCheckOffersUpdateToAnOlderClient() {
		// The client is version 10: newest 11 is above it and oldest 5 is not, so the update is
		// offered with a Later choice.
		Bridge.checkUpdate(11, 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version detected, update now?", shadowOf(dialog).getMessage().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE, "Update");
		assertViewed(Bridge.MARKET_URL);
	}

	@Test
	public void updateCheckIsSilentForTheLatestClient() {
		// Newest 10 equals the client's version, so no dialog appears.
		Bridge.checkUpdate(10, 5);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void clientBelowOldestMustUpdateOrQuit() {
		// Oldest supported 11 is above version 10, so the dialog offers Update or Quit, and Quit
		// finishes the activity.
		Bridge.checkUpdate(20, 11);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your client is too old, please update to the latest version.",
				shadowOf(dialog).getMessage().toString());
		assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE, "Quit");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratingWithLaterOffersThreeChoices() {
		// Each round opens a new list dialog and picks item 0, then 1, then 2.
		for (int which = 0; which < 3; which++) {
			Bridge.askForRating("Enjoying Coin Trip?", true);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Enjoying Coin Trip?", dialog.getTitle().toString());
			assertArrayEquals(new String[] {"Rate Now!", "No, thanks.", "Remind me later."}, dialog.getItems());
			dialog.clickOnItem(which);
		}
		// "No, thanks." sends an empty result.
		assertEquals(Arrays.asList("Main Camera/rateResult/YES", "Main Camera/rateResult/", "Main Camera/rateResult/LATER"),
				unityMessages());
		assertViewed(Bridge.MARKET_URL);
		// Only "Rate Now!" opened the store page, so one intent was started in all.
		assertNull(started());
	}

	@Test
	public void ratingWithoutLaterAsksYes() {
		// Without the later choice, the text is the message rather than the title, with a YES
		// button.
		Bridge.askForRating("Rate Coin Trip?", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Coin Trip?", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE, "YES");
		assertEquals(Arrays.asList("Main Camera/rateResult/YES"), unityMessages());
		assertViewed(Bridge.MARKET_URL);
	}
}
