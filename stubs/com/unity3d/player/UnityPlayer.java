// Stand-in for the Unity engine's UnityPlayer, which can't be had here: it logs what Unity would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("Unity", obj + "/" + method + "/" + msg);
	}
}
