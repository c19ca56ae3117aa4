package com.zenviria.cointrip;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Launches CoinTripActivity as Android does; what Unity and Flurry receive is read back here.
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedGame {
	// Flurry stays bound to the files dir of the first launch in this JVM
	static File flurryFiles;
	CoinTripActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(CoinTripActivity.class).setup().get();
		if (flurryFiles == null)
			flurryFiles = activity.getFilesDir();
	}

	// what Flurry has written so far, once it holds text (or after 5 s)
	static String flurryRecord(String text) throws Exception {
		String all = "";
		for (int i = 0; i < 50 && !all.contains(text); i++) {
			Thread.sleep(100);
			all = "";
			File[] files = new File(flurryFiles, ".fstreaming/fInProgress").listFiles();
			for (File f : files == null ? new File[0] : files)
				all += new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		}
		return all;
	}

	static List<String> unityMessages() {
		List<String> r = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			r.add(item.msg);
		return r;
	}
}
