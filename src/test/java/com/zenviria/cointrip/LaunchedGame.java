package com.zenviria.cointrip;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

	// the first frame that Flurry has written that matches regex (waiting up to 5 s), or null
	static String flurryFrame(String regex) throws Exception {
		Pattern pattern = Pattern.compile(regex);
		for (int i = 0; i < 50; i++) {
			try { // Flurry moves its files while it writes
				for (Path file : Files.walk(flurryFiles.toPath().resolve(".fstreaming")).filter(Files::isRegularFile).toArray(Path[]::new))
					for (String frame : new String(Files.readAllBytes(file), "ISO-8859-1").split("\\{\"fl.frame.version"))
						if (pattern.matcher(frame).find())
							return frame;
			} catch (Exception moved) {
			}
			Thread.sleep(100);
		}
		return null;
	}

	static List<String> unityMessages() {
		List<String> r = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			r.add(item.msg);
		return r;
	}
}
