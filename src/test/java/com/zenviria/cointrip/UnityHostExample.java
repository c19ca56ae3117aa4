package com.zenviria.cointrip;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Starts the game as Android does and makes a few of the calls that the game's Unity scripts make.
// Run: mvn -q test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(CoinTripActivity.class).setup();
		Bridge.test();
		Bridge.flurryLogEvent("level_start", "level,1,coins,20");
		Bridge.scheduleNotification(60000, 120000);
		Bridge.checkUpdate(1000, 1);
		Bridge.setupAdmob("banner-unit-id", "interstitial-unit-id");
		ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
		Bridge.showInterstitial();
		ShadowLog.stream = null;
	}
}
