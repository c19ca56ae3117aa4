/*
 * AlarmActivity is a screenless activity launched by the alarms Bridge schedules. It reads the
 * alarm's type and fire time from the intent, posts a matching notification that opens
 * CoinTripActivity, and closes itself at once.
 */
package com.zenviria.cointrip;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmActivity extends Activity{
	public static final String TAG = "CoinTrip Unity";

	@Override
	public void onStart() {
		super.onStart();

		// A missing "time" extra reads as 0, which skips the notification. Bridge always stores
		// the computed fire time here, which is positive.
		long time = getIntent().getLongExtra("time", 0);
		// Type 1 selects the coins-regenerated text; any other value selects the cash/coin
		// collection text.
		int type = getIntent().getIntExtra("type", 1);

		if (time > 0) {
			pushNotification(type, time, "Coin Trip",
					type == 1 ? "Coins fully regenerated! Use them now!" : "You can collect extra Cash and Coin now.");
		}

		// Finishing right away keeps this launch from showing any screen of its own.
		this.finish();
	}

	public void pushNotification(int type, long when, String title, String msg) {
		try {
			Resources res = this.getResources();
			// getIdentifier returns 0 when no drawable with this name exists.
			int icon_id = res.getIdentifier("app_icon", "drawable", this.getPackageName());

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
			.setSmallIcon(icon_id)
			.setContentTitle(title)
			.setContentText(msg)
			.setAutoCancel(true)
			.setWhen(when)
			;

			Intent resultIntent = new Intent(this, CoinTripActivity.class);

			// Request code 0 with FLAG_UPDATE_CURRENT gives both notification types the same
			// PendingIntent for opening the game.
			PendingIntent resultPendingIntent =
					PendingIntent.getActivity(
							this,
							0,
							resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT
							);

			mBuilder.setContentIntent(resultPendingIntent);

			// The notification id is NOTIFICATION_ID plus type: 0x1002 for type 1 and 0x1003 for
			// type 2. Bridge._cancelNotification computes the same ids to remove these
			// notifications.
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// mId allows you to update the notification later on.
			mNotificationManager.notify(Bridge.NOTIFICATION_ID + type, mBuilder.build());
		} catch (Exception ex) {
			Log.e(TAG, "push error", ex);
			ex.printStackTrace();
		}
	}
}
