/*
 * Checks Bridge's Flurry calls by searching the frames Flurry writes to disk. Event names and
 * parameter keys and values appear there Base64-encoded, so the helpers encode them before
 * matching, while the user id and the error fields appear as plain text.
 */
package com.zenviria.cointrip;

import static org.junit.Assert.*;

import java.util.Base64;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends LaunchedGame {

	static String base64(String s) {
		// Quoting is needed because Base64 output can hold '+', which a regex would read as a
		// quantifier.
		return Pattern.quote(Base64.getEncoder().encodeToString(s.getBytes()));
	}

	// the frame of the event's start (timed), or of its end or of a plain event
	static String event(String name, boolean timed, boolean starting) throws Exception {
		// A timed event writes two frames, with starting true and then false; a plain event has
		// both flags false, and ".*" skips the fields between the name and the flags.
		return flurryFrame("\"fl.event.name\":\"" + base64(name) + "\",.*\"fl.event.timed\":" + timed
				+ ",\"fl.timed.event.starting\":" + starting);
	}

	static boolean hasParam(String frame, String key, String value) {
		return Pattern.compile("\"" + base64(key) + "\":\"" + base64(value) + "\"").matcher(frame).find();
	}

	@Test
	public void eventsWithParametersAndTimedEventsAreRecorded() throws Exception {
		Bridge.flurryLogEvent("plain");
		Bridge.flurryLogEvent("timed", true);
		Bridge.flurryEndTimedEvent("timed");
		// Parameters are one comma-separated string alternating key and value, so "k1,v1,k2,v2"
		// gives k1=v1 and k2=v2.
		Bridge.flurryLogEvent("withParams", "k1,v1,k2,v2");
		Bridge.flurryLogEvent("timedWithParams", "k1,v1", true);
		// Parameters given at the end are checked on the end frame below.
		Bridge.flurryEndTimedEvent("timedWithParams", "k2,v2");
		assertNotNull(event("plain", false, false));
		assertNotNull(event("timed", true, true));
		assertNotNull(event("timed", true, false));
		String params = event("withParams", false, false);
		assertTrue(hasParam(params, "k1", "v1") && hasParam(params, "k2", "v2"));
		assertTrue(hasParam(event("timedWithParams", true, true), "k1", "v1"));
		assertTrue(hasParam(event("timedWithParams", true, false), "k2", "v2"));
	}

	@Test
	public void oddParameterListIsLoggedNotThrown() {
		// With an odd count, k2 has no value; each of the three calls logs an
		// ArrayIndexOutOfBoundsException under Bridge.TAG instead of throwing, hence three
		// matches.
		Bridge.flurryLogEvent("odd", "k1,v1,k2");
		Bridge.flurryLogEvent("odd", "k1,v1,k2", true);
		Bridge.flurryEndTimedEvent("odd", "k1,v1,k2");
		int errors = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Bridge.TAG))
			if (item.msg.contains("ArrayIndexOutOfBoundsException"))
				errors++;
		assertEquals(3, errors);
	}

	@Test
	public void userIdIsRecorded() throws Exception {
		Bridge.flurrySetUserId("player-7");
		assertNotNull(flurryFrame("\"fl.demo.userid\":\"player-7\""));
	}

	@Test
	public void bothErrorFormsAreRecorded() throws Exception {
		Bridge.reportError("save-failed", "disk full", new IllegalStateException());
		// The string form puts the given text where the exception form records the exception's
		// class name.
		Bridge.reportError("bad-level", "no level 9", "level 9");
		assertNotNull(flurryFrame("\"fl.error.name\":\"save-failed\",.*\"fl.error.message\":\"disk full\","
				+ "\"fl.error.class\":\"java.lang.IllegalStateException\""));
		assertNotNull(flurryFrame("\"fl.error.name\":\"bad-level\",.*\"fl.error.message\":\"no level 9\","
				+ "\"fl.error.class\":\"level 9\""));
	}
}
