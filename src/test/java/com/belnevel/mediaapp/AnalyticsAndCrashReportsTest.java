/*
 * Robolectric tests for the engine's analytics and crash-report entry points on
 * MediaAppApplication. The first test drives the tracker through init, a session restart, a screen
 * hit and an event, then reads back the hits the Tracker recorded. The second sends exceptions by
 * code name and polls the Crashlytics files until their reports appear.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndCrashReportsTest {
    /**
     * Pairs alternating key and value arguments, so map(1, "tv", 3, "ru") gives {1=tv, 3=ru}; an
     * odd count throws on the last key.
     */
    private static Map<Integer, String> map(Object... entries) {
        Map<Integer, String> map = new HashMap<>();
        for (int i = 0; i < entries.length; i += 2)
            map.put((Integer)entries[i], (String)entries[i + 1]);
        return map;
    }

    @Test
    public void hitsCarryWhatTheEngineSets() {
        MediaAppApplication app = (MediaAppApplication)RuntimeEnvironment.getApplication();
        // Setting a parameter before analyticsInit must not create a tracker, as the null check
        // shows.
        app.analyticsSetParameter("&cd", "x");
        assertNull(MediaAppApplication.getAnalyticsTracker());

        app.analyticsInit("UA-1-1", 10);
        Tracker tracker = MediaAppApplication.getAnalyticsTracker();
        // A second init with another id keeps the first tracker, so every hit below carries
        // UA-1-1.
        app.analyticsInit("UA-2-2", 50);
        assertSame(tracker, MediaAppApplication.getAnalyticsTracker());
        app.analyticsSetParameter("&ul", "ru");
        // The first map gives custom dimensions and the second gives metrics; each key becomes the
        // number in &cdN or &cmN.
        app.analyticsRestartSession(map(1, "tv", 3, "ru"), map(1, "2.5", 2, "abc"), "Home");
        app.analyticsSendScreenHit(null, null, "Settings");
        app.analyticsSendEvent(null, null, "player", "play", "channel 1", 5);

        List<Map<String, String>> hits = tracker.getSentHits();
        // Three hits: the session start, the screen view and the event; the setParameter and init
        // calls add none.
        assertEquals(3, hits.size());
        Map<String, String> session = hits.get(0);
        assertEquals("UA-1-1", session.get("&tid"));
        assertEquals("ru", session.get("&ul"));
        assertEquals("screenview", session.get("&t"));
        assertEquals("start", session.get("&sc"));
        // The screen name from analyticsRestartSession replaces the &cd value set before init.
        assertEquals("Home", session.get("&cd"));
        assertEquals("tv", session.get("&cd1"));
        assertEquals("ru", session.get("&cd3"));
        assertEquals("2.5", session.get("&cm1"));
        // The metric given as "abc" must be absent, while the 2.5 metric is present.
        assertFalse(session.containsKey("&cm2"));
        assertEquals("Settings", hits.get(1).get("&cd"));
        // Only the session start carries &sc=start.
        assertFalse(hits.get(1).containsKey("&sc"));
        Map<String, String> event = hits.get(2);
        assertEquals("event", event.get("&t"));
        assertEquals("player", event.get("&ec"));
        assertEquals("play", event.get("&ea"));
        assertEquals("channel 1", event.get("&el"));
        // The event value 5 arrives as the string "5".
        assertEquals("5", event.get("&ev"));
    }

    @Test
    public void knownCodesAreRecordedByCrashlytics() throws Exception {
        MediaAppApplication app = (MediaAppApplication)RuntimeEnvironment.getApplication();
        // An unknown code name must record nothing, so the last check looks for its message.
        app.sendExceptionToCrashlytics("SomethingElse", "ignored");
        app.sendExceptionToCrashlytics("NoOpenGLContext", "no context on start");
        app.sendExceptionToCrashlytics("NoOpenGLSurface", "surface lost");

        // Crashlytics keeps each non-fatal as an event file of its open session until it can upload.
        File filesDir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
        File store = new File(filesDir, ".com.google.firebase.crashlytics.files.v2:" + app.getPackageName());
        String reports = "";
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time
        // because the files are written asynchronously; it stops once the last message appears.
        for (int i = 0; i < 100 && !reports.contains("surface lost"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            reports = readAll(new File(store, "open-sessions"));
        }
        // Each known code is reported as its name plus Exception, together with the message passed
        // in.
        assertTrue(reports.contains("NoOpenGLContextException") && reports.contains("no context on start"));
        assertTrue(reports.contains("NoOpenGLSurfaceException") && reports.contains("surface lost"));
        assertFalse(reports.contains("ignored"));
    }

    /**
     * Reads one file, or every file under a directory recursively, as one string; ISO-8859-1 maps
     * each byte to one char, so binary content always decodes.
     */
    private static String readAll(File file) throws Exception {
        if (file.isFile())
            return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        StringBuilder all = new StringBuilder();
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                all.append(readAll(child));
        return all.toString();
    }
}
