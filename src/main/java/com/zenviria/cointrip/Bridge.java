/*
 * Bridge holds static helpers for the Unity side of the game: Flurry analytics wrappers, device
 * and version queries, alarm-driven notifications, rating and update dialogs, and AdMob banner and
 * interstitial ads. Every method relies on the static activity set through setActivity, so that
 * must happen before any other call. Scheduling creates an alarm per type whose PendingIntent
 * launches AlarmActivity, and cancelling rebuilds an equivalent PendingIntent to remove it. UI
 * work is posted with runOnUiThread. Results go back to Unity through activity.UnitySendMessage.
 */
package com.zenviria.cointrip;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class Bridge {

	public final static String TAG = "CoinTrip Unity";
	static final String MARKET_URL = "https://play.google.com/store/apps/details?id=com.zenviria.cointrip";
	public final static int NOTIFICATION_ID = 0x1001;

	private static String publicKey = "";
	// the stored key is XOR-masked; undo the mask byte by byte
	public static final String getPublicKey() {
		byte[] key = publicKey.getBytes();
		for (int i = 0; i<key.length;i++) {
			// The mask byte cycles with period 129: index 0 uses 5, index 128 uses 133, and index
			// 129 uses 5 again. Bytes come from the platform default charset.
			key[i] ^=  (i % 129 + 5);
		}
		return new String(key);
	}

	static CoinTripActivity activity = null;
	static void setActivity(CoinTripActivity activity) {
		Bridge.activity = activity;
	}

	public static void test() {
		UnityPlayer.UnitySendMessage("Main Camera", "OnJavaMessage", "test from java");
	}

	public static void flurryLogEvent(String eventId){
		try {
			FlurryAgent.logEvent(eventId);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}

	public static void flurryLogEvent(String eventId, boolean timed){
		try {
			FlurryAgent.logEvent(eventId, timed);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}

	public static void flurryEndTimedEvent(String eventId){
		try {
			FlurryAgent.endTimedEvent(eventId);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}

	public static void flurryLogEvent(String eventId, String paramstr){
		try {
			// The string holds alternating keys and values, so "a,1,b,2" becomes {a=1, b=2}. With
			// an odd count such as "a,1,b", param[3] throws, the catch logs it, and the event is
			// not sent. A repeated key keeps its last value.
			String[] param = paramstr.split(",");
			Map<String, String> p = new HashMap<String, String>();

			for(int i = 0; i < param.length; i+=2 ){
				p.put(param[i], param[i+1]);
			}

			FlurryAgent.logEvent(eventId, p);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}

	public static void flurryLogEvent(String eventId, String paramstr, boolean timed){
		try {
			// Same key,value pair parsing as the untimed overload.
			String[] param = paramstr.split(",");
			Map<String, String> p = new HashMap<String, String>();

			for(int i = 0; i < param.length; i+=2 )
				p.put(param[i], param[i+1]);

			FlurryAgent.logEvent(eventId, p, timed);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}

	public static void flurryEndTimedEvent(String eventId, String paramstr){
		try {
			// Same pair parsing, with the map sent as the parameters of the timed event's end.
			String[] param = paramstr.split(",");
			Map<String, String> p = new HashMap<String, String>();
			for(int i = 0; i < param.length; i+=2 )
				p.put(param[i], param[i+1]);
			FlurryAgent.endTimedEvent(eventId, p);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}

	public static void showToast(final String msg) {
		// Toasts must be shown on the UI thread, while Unity may call this from another thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
					toast.show();
				} catch(Exception ex) {
					Log.e(TAG, "toast error", ex);
				}
			}

		});
	}

	public static void reportError(String errorId,String message,Throwable exception) {
		try {
			FlurryAgent.onError(errorId, message, exception);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "failed to report error", ex);
		}
	}

	public static void reportError(String errorId,String message,String errorInfo) {
		try {
			FlurryAgent.onError(errorId, message, errorInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}

	public static void flurrySetUserId(String userId) {
		try {
			FlurryAgent.setUserId(userId);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		} 
	}

	public static void cancelNotification() {
		// Types 1 and 2 are the only types _scheduleNotificationType is called with.
		_cancelNotification(1);
		_cancelNotification(2);
	}

	public static void _cancelNotification(int type) {
		try {
			Intent myIntent = getIntent(type);
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

			// The request code is the type, and the intent matches getIntent(type) apart from
			// extras, which Intent matching ignores. This lets it refer to the alarm set for the
			// same type.
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, type, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "cancelNotification", ex);
		}

		// cancel current notification
		try {
			NotificationManager mNotificationManager =
					(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			// Also removes a notification already posted by AlarmActivity, using the same id sum.
			mNotificationManager.cancel(type + NOTIFICATION_ID);
		} catch (Exception ex2) {
			ex2.printStackTrace();
			Log.e(TAG, "cancelNotification2", ex2);
		}
	}

	/**
	 * Returns "" when the wifi service, the connection info or the address is null, or when any
	 * call throws.
	 */
	public static String getMACAddress() {
		String r = "";
		try{
			WifiManager wifiMan = (WifiManager) activity.getSystemService(
					Context.WIFI_SERVICE);
			if (wifiMan == null) {
				return "";
			}
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (wifiInf == null) {
				return "";
			}
			r = wifiInf.getMacAddress();
			if (r == null)
				return "";
			return r;
		}catch(Exception ex){}
		return r;
	}

	public static String getIMEI() {
		String r = "";

		try{
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			r = telephonyManager.getDeviceId();
		}catch(Exception ex){
			return "";
		}

		// Null and empty ids are both normalised to "".
		if(r==null || "".equals(r))
			return "";
		return r;
	}

	private static Intent getIntent(int type) {
		Intent myIntent = new Intent(activity, AlarmActivity.class);
		myIntent.putExtra("type", type);

		// Scheduling and cancelling both build the intent here, so the component and action match
		// and cancellation finds the alarm.
		myIntent.setAction("com.topnewfree.cointrip.notification");

		return myIntent;
	}

	// delay1: coin fully generated
	// delay2: cash/coin collection unlocked
	public static void scheduleNotification(long delay1, long delay2) {
		// Cancelling first means each call replaces earlier alarms. A type passed a negative delay
		// therefore ends up with no alarm at all.
		cancelNotification();

		_scheduleNotificationType(1, delay1);
		_scheduleNotificationType(2, delay2);
	}

	static void _scheduleNotificationType(int type, long delayMilli) {
		// A negative delay means "do not schedule this type". A delay of 0 fires as soon as the
		// alarm manager runs it.
		if (delayMilli < 0) {
			return;
		}

		// Example: a delay of 60000 gives a fire time one minute from now. AlarmActivity uses this
		// value as the notification's timestamp and requires it to be above 0.
		long time = System.currentTimeMillis() + delayMilli;

		Intent myIntent = getIntent(type);
		myIntent.putExtra("time", time);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getActivity(activity, type, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// RTC uses wall-clock time and does not wake a sleeping device. The alarm is delivered
		// once the device is next awake.
		alarmManager.set(AlarmManager.RTC, time, pendingIntent);
	}

	public static void sendEMail(String mail_address, String emailSubject,
			String alert_info, String mail_body) {
		// alert_info is used as the chooser's title, not as message content.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		String[] emailReciver = new String[] { mail_address };
		email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
		email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(Intent.EXTRA_TEXT, mail_body);
		// 调用系统的邮件系统
		activity.startActivity(Intent.createChooser(email, alert_info));
	}
	/**
	 * Builds three newline-terminated lines: app version code, device model, and SDK level.
	 */
	public static String getSystemInfos() {
		String r = "";

		// app version
		r += "App Version: " + getApkVersion() + "\n";

		//device
		r += "Device: " + Build.MODEL + "\n";

		//sdk version
		r += "SDK Version: " + Build.VERSION.SDK_INT + "\n";

		return r;
	}

	public static String getAndroidID()
	{
		String s = "";

		try {
			s= Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ex){
		}

		return s;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getApkVersion()
	{
		// Stays "0" if the package lookup fails, so callers can always parse the result as an
		// integer.
		String s = "0";

		try {
			s = "" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception ex){
		}

		return s;
	}

	public static void openUrl(String url) {
		OpenBrowser(url);
	}

	public static void checkUpdate(final int latest_version, final int oldest_version)
	{
		// Dialogs must be built on the UI thread.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					doCheckUpdate(latest_version, oldest_version);
				} catch(Exception ex) {
					ex.printStackTrace();
					Log.e(TAG, "doCheckUpdate", ex);
				}
			}});
	}

	/**
	 * Example with latest 12 and oldest 10: version 12 or above shows nothing; version 11 gets
	 * Update or Later; version 9 gets Update or Quit, where Quit finishes the activity.
	 */
	public static void doCheckUpdate(int latest_version, int oldest_version)
	{
		String verstr = getApkVersion();
		int ver = 0;
		try {
			ver = Integer.parseInt(verstr);
			if (ver >= latest_version)
				return;
		} catch(Exception ex) {
			return;
		}

		// check update
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);

		// Below oldest_version the dialog offers no way to keep playing except Update.
		if (ver < oldest_version) {
			bld.setMessage("Your client is too old, please update to the latest version.");

			bld.setNegativeButton("Quit", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					activity.finish();
				}
			});
		} else {
			bld.setMessage("New version detected, update now?");

			bld.setNegativeButton("Later", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
		}

		bld.setPositiveButton("Update", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Bridge.openUrl( MARKET_URL);
			}
		});

		AlertDialog  dlg = bld.create();
		dlg.show();
	}

	public static void askForRating(final String msg, final boolean later) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					doAskForRating(msg, later);
				} catch (Exception ex) {
					Log.e(TAG, "rating", ex);
				}
			}
		});
	}

	static void doAskForRating(final String msg, final boolean later) {
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);

		// With later set, the three-item list maps its position to a result sent to Unity: 0
		// becomes "YES" and opens the store page, 1 becomes "", and 2 becomes "LATER".
		if (later) {
			bld.setTitle(msg);
			bld.setItems(new String[]{"Rate Now!", "No, thanks.", "Remind me later."} , new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String[] msgs = new String[] {"YES", "", "LATER"};
					if(which == 0) {
						OpenBrowser(MARKET_URL);
					}

					activity.UnitySendMessage("rateResult", msgs[which]);

					dialog.dismiss();
				}
			});

		} else { 
			// Without later, only two outcomes exist: "" for declining and "YES" with the store
			// page opened.
			bld.setMessage(msg);

			bld.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					activity.UnitySendMessage("rateResult", ""); 
				}
			});

			bld.setPositiveButton("YES", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					activity.UnitySendMessage("rateResult", "YES");
					OpenBrowser(MARKET_URL);
				}
			});
		}

		AlertDialog  dlg = bld.create();
		dlg.show();
	}

	/**
	 * Any failure to start the view activity, such as no app handling the URL, is silently
	 * ignored.
	 */
	public static void OpenBrowser(String url) {
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(viewIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Both stay null until setupAdmob's posted runnable runs; hideAdmob and showAdmob check for
	 * that.
	 */
	static AdView adView = null;
	static InterstitialAd interstitial = null;

	public static void hideAdmob() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null )
					adView.setVisibility(View.INVISIBLE);
			}
		});
	}

	public static void showAdmob() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null )
					adView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Blocks a second setup call while the posted runnable is still pending. The flag is cleared
	 * once it runs, so a later call sets up the ads again.
	 */
	static boolean admobSetuping = false;
	
	public static void setupAdmob(final String bannerAdUnitId,final String interstitialAdUnitId) {
		if (admobSetuping)
			return;
		admobSetuping = true;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bridge.initAdView(bannerAdUnitId);
				Bridge.initInterstitial(interstitialAdUnitId);
				Bridge.admobSetuping = false;
			}
		});
	}

	static void initAdView(String adUnitId) {
		// A full-screen vertical overlay with bottom gravity pins the banner to the bottom of the
		// game view.
		LinearLayout layout= new LinearLayout(activity.getApplicationContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.BOTTOM);
		activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
		layout.addView(adView, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

		adView.setBackgroundColor(Color.BLACK);
		adView.setAdListener(new AdListener(){
			@Override public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded");
			}
			@Override public void onAdFailedToLoad(int errorCode) {
				String errorReason = "";
				// Any other error code leaves the reason empty in the log line.
				switch(errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;
				}
				Log.e(TAG, "load ad failed:" + errorReason);
			}
			@Override public void onAdOpened() {
				Log.d(TAG, "onAdOpened");
			}
			@Override
			public void onAdClosed() {
				Log.d(TAG, "onAdClosed");
			}
			@Override
			public void onAdLeftApplication() {
				Log.d(TAG, "onAdLeftApplication");
			}
		});

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adView.loadAd(adRequestBuilder.build());

		Log.d(TAG, "AdView Ready");
	}

	static void initInterstitial(String adUnitId) {
		Log.d(TAG, "initInterstitial");
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, "onAdFailedToLoad:" + errorCode);
			}
			
			public void onAdLoaded() {
				Log.d(TAG, "onInterstitialLoaded");
				activity.UnitySendMessage("interstitialLoaded", "");
			}
			public void onAdOpened() { activity.UnitySendMessage("interstitialOpened", ""); }
			// Requesting a fresh ad after each close keeps an ad loaded for the next
			// showInterstitial call.
			public void onAdClosed() {
				Log.d(TAG, "onInterstitialClosed");
				activity.UnitySendMessage("interstitialClosed", "");
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				interstitial.loadAd(adRequestBuilder.build());
			}
		});
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		interstitial.loadAd(adRequestBuilder.build());
	}

	public static void showInterstitial() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requires setupAdmob to have run, since interstitial is read directly. If no ad
				// is loaded yet, nothing is shown.
				Log.d(TAG, "interstitial:" + interstitial.isLoaded());
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	}
}
