/*
 * Checks the AdMob banner and interstitial that Bridge.setupAdmob builds while no ad server
 * answers, so each load ends in a logged failure that the tests wait for. The until helper drives
 * the simulated main looper forward and polls a condition, and logged uses it to wait for an exact
 * message under Bridge.TAG. The interstitial test then calls the ad listener's callbacks by hand
 * and compares what reached Unity.
 */
package com.zenviria.cointrip;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class AdsTest extends LaunchedGame {

	// runs the simulated clock on until done (no ad server answers here)
	static boolean until(BooleanSupplier done) throws Exception {
		// At most 100 rounds, which is up to 1000 simulated seconds and roughly 5 real seconds;
		// the sleep gives background threads time to answer.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			Thread.sleep(50);
		}
		// A timeout returns false, so the caller's assertTrue fails instead of hanging.
		return done.getAsBoolean();
	}

	static boolean logged(String msg) throws Exception {
		// Matches the whole message, not a substring.
		return until(() -> ShadowLog.getLogsForTag(Bridge.TAG).stream().anyMatch(item -> item.msg.equals(msg)));
	}

	@Test
	public void bannerStandsAtTheBottomAndHidesAndShows() throws Exception {
		Bridge.setupAdmob("banner-unit", "interstitial-unit");
		LinearLayout layout = (LinearLayout) Bridge.adView.getParent();
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		// Masking keeps only the vertical bits, so any horizontal gravity set on the layout still
		// passes.
		assertEquals(Gravity.BOTTOM, layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(AdSize.BANNER, Bridge.adView.getAdSize());
		assertEquals("banner-unit", Bridge.adView.getAdUnitId());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, Bridge.adView.getLayoutParams().height);
		assertTrue(logged("load ad failed:Network Error"));
		Bridge.hideAdmob();
		assertEquals(View.INVISIBLE, Bridge.adView.getVisibility());
		Bridge.showAdmob();
		assertEquals(View.VISIBLE, Bridge.adView.getVisibility());
	}

	@Test
	public void interstitialShowsOnlyOnceLoadedAndTellsUnity() throws Exception {
		Bridge.setupAdmob("banner-unit", "interstitial-unit");
		assertEquals("interstitial-unit", Bridge.interstitial.getAdUnitId());
		assertTrue(until(() -> !Bridge.interstitial.isLoading()));
		assertTrue(logged("onAdFailedToLoad:2"));
		// No ad has loaded yet, so showing logs false and displays nothing.
		Bridge.showInterstitial();
		assertTrue(logged("interstitial:false"));
		AdListener listener = Bridge.interstitial.getAdListener();
		listener.onAdLoaded();
		listener.onAdOpened();
		listener.onAdClosed();
		// Closing starts the next load.
		assertTrue(Bridge.interstitial.isLoading());
		assertEquals(Arrays.asList("Main Camera/interstitialLoaded/", "Main Camera/interstitialOpened/",
				"Main Camera/interstitialClosed/"), unityMessages());
	}
}
