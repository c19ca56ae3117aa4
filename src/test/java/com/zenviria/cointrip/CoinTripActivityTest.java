/*
 * Checks that launching CoinTripActivity hands it to Bridge and starts a Flurry session whose
 * frames carry FLURRY_API_KEY as fl.apikey, and that Bridge.test sends one message to Unity's Main
 * Camera.
 */
package com.zenviria.cointrip;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.flurry.android.FlurryAgent;

public class CoinTripActivityTest extends LaunchedGame {

	@Test
	public void launchHandsItselfToBridgeAndBuildsFlurryWithTheKey() throws Exception {
		assertSame(activity, Bridge.activity);
		assertTrue(FlurryAgent.isSessionActive());
		assertNotNull(flurryFrame("\"fl.apikey\":\"" + CoinTripActivity.FLURRY_API_KEY + "\""));
	}

	@Test
	public void testReachesUnity() {
		Bridge.test();
		assertEquals(Arrays.asList("Main Camera/OnJavaMessage/test from java"), unityMessages());
	}
}
