package com.zenviria.cointrip;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class CoinTripActivity extends UnityPlayerActivity {

	// the game's Flurry API key: replace with the key of your Flurry project
	static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bridge.setActivity(this);
		new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
	}

	public void UnitySendMessage(String method, String msg) {
		UnityPlayer.UnitySendMessage("Main Camera", method, msg);
	}
}
