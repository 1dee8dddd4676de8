/*
 * Robolectric tests that drive VideoPlayerWithExoPlayer against a local HTTP server, which serves
 * a live DASH manifest, retimed fMP4 segments, an MP4 stream that stays open, and a plain clip.
 * Each test builds its players through newPlayer, which records them so that stop() can stop them
 * all, let a second of device time pass, and shut the server down. Device time moves through
 * runUntil and settle, borrowed from VideoPlayerWithExoPlayerTest. Bandwidth samples are pushed
 * straight into the player's DefaultBandwidthMeter, which is found by reflection, while
 * ShadowSystemClock adds one second per transfer. Results are read from ExoPlayer state, the JSON
 * metrics and EngineLog calls.
 */
package com.belnevel.mediaapp;

import static com.belnevel.mediaapp.VideoPlayerWithExoPlayerTest.exoPlayer;
import static com.belnevel.mediaapp.VideoPlayerWithExoPlayerTest.onEngine;
import static com.belnevel.mediaapp.VideoPlayerWithExoPlayerTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.belnevel.device.ShadowDeviceMediaDrm;
import com.belnevel.engine.EngineLog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerSourcesTest {
    private MainActivity mActivity;
    private HttpServer mServer;
    private String mBase;
    /**
     * Every player newPlayer creates, so stop() can stop whatever a test left running; a test that
     * stops a player itself removes it from here first.
     */
    private final List<VideoPlayerWithExoPlayer> mPlayers = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        VideoPlayerWithExoPlayerTest.registerDecoder();
        mActivity = AndroidHost.startMainActivity();
        // Port 0 lets the system pick a free loopback port, and mBase is built from the port
        // actually bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::answer);
        // A cached pool gives each request its own thread, so the /stream.mp4 handler can sleep 3
        // s without holding up segment or manifest requests.
        mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        // Cleared after the activity has started, so start-up engine calls don't count in the
        // tests' assertions.
        EngineLog.clear();
    }

    @After
    public void stop() throws Exception {
        // Players are stopped before the server goes down, and settle gives their release a second
        // of main-looper time to finish.
        for (VideoPlayerWithExoPlayer player : mPlayers)
            player.stop();
        settle();
        mServer.stop(0);
        // The Widevine shadow flag is static, and drmSourcesNeedWidevine turns it on, so it is
        // reset here for the next test.
        ShadowDeviceMediaDrm.setWidevineSupported(false);
    }

    /** One second of the device's time. */
    private static void settle() throws InterruptedException {
        // The end time is fixed once before the wait; runUntil then moves the looper in 10 ms
        // steps, so this takes about 100 steps and is still bounded by runUntil's 20 s cap.
        long end = android.os.SystemClock.uptimeMillis() + 1000;
        runUntil(() -> android.os.SystemClock.uptimeMillis() >= end);
    }

    /** A live DASH stream whose clock is its own UTCTiming: 40 s since it started, 20 s kept. */
    static String liveManifest() {
        // A fixed instant makes every fetch of the manifest identical. availabilityStartTime is 40
        // s before it and UTCTiming reports the instant itself, so the stream is 40 s old, with a
        // 20 s time-shift window of 1 s segments (duration 1000 at timescale 1000) numbered from
        // 1.
        Instant now = Instant.parse("2026-12-12T20:00:40Z");
        return "<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\""
                + " availabilityStartTime=\"" + now.minusSeconds(40) + "\" timeShiftBufferDepth=\"PT20S\""
                + " suggestedPresentationDelay=\"PT4S\" minimumUpdatePeriod=\"PT500S\" minBufferTime=\"PT1S\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n"
                + "<Period id=\"0\" start=\"PT0S\"><AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">"
                + "<SegmentTemplate timescale=\"1000\" duration=\"1000\" initialization=\"dash/init.m4s\""
                + " media=\"dash/seg-$Number$.m4s\" startNumber=\"1\"/>"
                + "<Representation id=\"0\" codecs=\"avc1.42c00b\" bandwidth=\"53112\" width=\"320\" height=\"180\"/>"
                + "<Representation id=\"1\" codecs=\"avc1.42c00b\" bandwidth=\"106224\" width=\"640\" height=\"360\"/>"
                + "</AdaptationSet><AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\">"
                + "<Representation id=\"a0\" bandwidth=\"32000\"/><Representation id=\"a1\" bandwidth=\"192000\"/>"
                + "</AdaptationSet></Period>\n"
                + "<UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"" + now + "\"/></MPD>";
    }

    /**
     * Routes by path: the manifest, numbered segments built from the two asset segments, a stream
     * that stalls open, the init segment and the clip read straight from assets, and 404 for
     * anything else, including /license.
     */
    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/live.mpd")) {
            body = liveManifest().getBytes();
        } else if (path.startsWith("/dash/seg-")) {
            body = segment(Integer.parseInt(path.replaceAll("\\D", "")));
        } else if (path.equals("/stream.mp4")) {
            // A live stream: fragments with no index after the header, and the rest still to come.
            StringBuilder text = new StringBuilder(new String(asset("dash/init.m4s"), ISO_8859_1));
            for (int number = 1; number <= 4; number++)
                text.append(new String(segment(number), ISO_8859_1));
            // A length of 0 means chunked transfer with no Content-Length, so the client cannot
            // learn the stream's size from the headers.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(text.toString().replace("sidx", "free").getBytes(ISO_8859_1));
            exchange.getResponseBody().flush();
            try {
                // Holding the connection for 3 s keeps the body unfinished while the player
                // prepares; the close afterwards ends it.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
            return;
        } else if (path.equals("/dash/init.m4s") || path.equals("/clip.mp4")) {
            body = asset(path.substring(1));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Here the length is known, so Content-Length is sent; closing the response stream
        // finishes the body.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The two segments of the clip stand for every second of the stream, timed anew. */
    private byte[] segment(int number) throws IOException {
        // (number - 1) % 2 + 1 alternates between the two assets, 1, 2, 1, 2, and each call reads
        // a fresh copy that retime can change in place. The start time is (number - 1) × 10240, so
        // number 3 starts at 20480.
        byte[] body = asset("dash/seg-" + ((number - 1) % 2 + 1) + ".m4s");
        retime(body, (number - 1) * 10240L);
        return body;
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = mActivity.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** Sets a segment's decode time (tfdt) and earliest presentation time (sidx), version 1 boxes. */
    private static void retime(byte[] segment, long time) {
        // The buffer wraps the array itself, so the writes below change the segment; its default
        // big-endian order matches MP4 box fields.
        ByteBuffer buffer = ByteBuffer.wrap(segment);
        // An ISO-8859-1 view of the same bytes makes a char index equal to a byte index into the
        // buffer.
        String text = new String(segment, ISO_8859_1);
        // A box type sits 4 bytes into its box, so type + 4 is the version byte and type + 8 is
        // just past version and flags; tfdt's 64-bit decode time starts there, which is why
        // putLong is used without a version check.
        buffer.putLong(text.indexOf("tfdt") + 8, time);
        int sidx = text.indexOf("sidx");
        // In sidx, type + 16 skips version, flags, reference_ID and timescale to reach
        // earliest_presentation_time, which is 64 bits in version 1 and 32 bits in version 0.
        if (segment[sidx + 4] == 1)
            buffer.putLong(sidx + 16, time);
        else
            buffer.putInt(sidx + 16, (int)time);
    }

    /**
     * The constructor runs on a separate thread through onEngine, and pointer 7 is the first
     * argument in the engine calls the tests expect, such as OnError(7, -1, -1).
     */
    private VideoPlayerWithExoPlayer newPlayer(String source) throws Exception {
        VideoPlayerWithExoPlayer player = onEngine(() -> new VideoPlayerWithExoPlayer(mActivity, source, true));
        player.setCppPointer(7);
        player.createVideoOutput(5);
        mPlayers.add(player);
        return player;
    }

    @Test
    public void drmSourcesNeedWidevine() throws Exception {
        // A JSON source with src and license_server. With the Widevine shadow off, prepare is
        // expected to refuse it and set no media item; once support is on, it should set a
        // Widevine DrmConfiguration whose license URI is the license_server value.
        String source = "{\"src\": \"" + mBase + "/clip.mp4\", \"license_server\": \"" + mBase + "/license\"}";
        VideoPlayerWithExoPlayer refused = newPlayer(source);
        assertFalse(refused.prepare());
        // Gives any asynchronous setup a second to show before checking that no media item was
        // set.
        settle();
        assertNull(exoPlayer(refused).getCurrentMediaItem());

        ShadowDeviceMediaDrm.setWidevineSupported(true);
        VideoPlayerWithExoPlayer player = newPlayer(source);
        assertTrue(player.prepare());
        runUntil(() -> exoPlayer(player).getCurrentMediaItem() != null);
        androidx.media3.common.MediaItem.DrmConfiguration drm =
                exoPlayer(player).getCurrentMediaItem().localConfiguration.drmConfiguration;
        assertEquals(C.WIDEVINE_UUID, drm.scheme);
        assertEquals(Uri.parse(mBase + "/license"), drm.licenseUri);
    }

    @Test
    public void youtubeLiveGoesThroughTheDashManifest() throws Exception {
        // The default ProxySelector is global to the JVM, so it is saved here and restored in
        // finally. The socket is closed at once, which leaves a port number that nothing listens
        // on.
        ProxySelector system = ProxySelector.getDefault();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // That server can't be had: every request goes to a closed port on this machine.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closedPort)));
        VideoPlayerWithExoPlayer player;
        try {
            // An HTTPS manifest path with no file extension; the test expects it to get the DASH
            // MIME type even so.
            player = newPlayer("https://manifest.googlevideo.com/api/manifest/dash/id/1");
            // Records the data type of each load error. Because the proxy refuses the connection,
            // the first failed load must be the manifest.
            List<Integer> failedLoads = new ArrayList<>();
            player.prepare();
            runUntil(() -> exoPlayer(player).getCurrentMediaItem() != null);
            ExoPlayer exo = exoPlayer(player);
            exo.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onLoadError(EventTime eventTime, LoadEventInfo info, MediaLoadData data, IOException error, boolean canceled) {
                    failedLoads.add(data.dataType);
                }
            });
            assertEquals(MimeTypes.APPLICATION_MPD, exo.getCurrentMediaItem().localConfiguration.mimeType);
            // The engine is told of the failure as OnError(7, -1, -1).
            runUntil(() -> !EngineLog.calls("OnError").isEmpty());
            assertEquals(C.DATA_TYPE_MANIFEST, (int)failedLoads.get(0));
            assertEquals("VideoPlayerWithExoPlayer.OnError(7, -1, -1)", EngineLog.calls("OnError").get(0).toString());
        } finally {
            ProxySelector.setDefault(system);
        }
        // The next, ordinary address is played as what it is.
        player.setVideoUrl(mBase + "/clip.mp4");
        player.prepare();
        runUntil(() -> !EngineLog.calls("OnPrepared").isEmpty());
        assertEquals(1, EngineLog.calls("OnPrepared").size());

        // The parser is checked directly: PT20S and PT4S must come out as 20000 and 4000 ms on a
        // dynamic manifest.
        DashManifest manifest = new LiveDashManifestParser().parse(Uri.parse(mBase + "/live.mpd"),
                new ByteArrayInputStream(liveManifest().getBytes()));
        assertTrue(manifest.dynamic);
        assertEquals(20000, manifest.timeShiftBufferDepthMs);
        assertEquals(4000, manifest.suggestedPresentationDelayMs);
    }

    @Test
    public void liveEdgeOfADynamicWindow() throws Exception {
        VideoPlayerWithExoPlayer live = newPlayer(mBase + "/live.mpd");
        live.prepare();
        live.play(0);
        runUntil(() -> !EngineLog.calls("OnPrepared").isEmpty());
        // The window and live-edge queries run on a separate thread through onEngine; the lambdas
        // return null only because onEngine takes a Callable.
        assertTrue(onEngine(live::isCurrentWindowDynamic));
        onEngine(() -> { live.seekToLiveEdge(); return null; });
        settle();
        assertTrue(onEngine(live::isCurrentPositionAtLiveEdge));
        // Position 0 is the start of the 20 s window, and the test expects it not to count as the
        // live edge.
        live.seekTo(0);
        settle();
        assertFalse(onEngine(live::isCurrentPositionAtLiveEdge));
        // Time at the lowest or highest video quality counts, whatever bitrates the audio has.
        DataSpec spec = new DataSpec(Uri.parse(mBase + "/live.mpd"));
        // Three one-second transfers of 128000 bytes each give samples of 128000 × 8 / 1024 = 1000
        // kbps. Against video bitrates of 53112 and 106224, time at one of the two video extremes
        // must then be counted.
        for (int i = 0; i < 3; i++)
            transfer(bandwidthMeter(exoPlayer(live)), spec, 128000);
        JSONObject metrics = new JSONObject(live.getJsonMetrics());
        assertTrue(metrics.getLong("LowQualityTimeMs") + metrics.getLong("TopQualityTimeMs") > 0);

        VideoPlayerWithExoPlayer clip = newPlayer(mBase + "/clip.mp4");
        clip.prepare();
        // EngineLog isn't cleared between players, so the clip's OnPrepared is the second and the
        // stream's the third.
        runUntil(() -> EngineLog.calls("OnPrepared").size() == 2);
        // The clip is on demand, not dynamic, so seekToLiveEdge is expected to leave the position
        // at 700.
        clip.seekTo(700);
        settle();
        assertFalse(onEngine(clip::isCurrentWindowDynamic));
        onEngine(() -> { clip.seekToLiveEdge(); return null; });
        settle();
        assertEquals(700, exoPlayer(clip).getCurrentPosition());
        assertFalse(onEngine(clip::isCurrentPositionAtLiveEdge));

        VideoPlayerWithExoPlayer stream = newPlayer(mBase + "/stream.mp4");
        stream.prepare();
        runUntil(() -> EngineLog.calls("OnPrepared").size() == 3);
        // The stream's body never ends during prepare and its sidx boxes are renamed, so no
        // duration is known and -1 is expected.
        assertEquals(-1, stream.getDuration());
    }

    @Test
    public void metricsAreCollectedAndCleared() throws Exception {
        VideoPlayerWithExoPlayer player = newPlayer(mBase + "/clip.mp4");
        player.prepare();
        player.play(0);
        // The clip plays to the end, so every counter has had a chance to change before the keys
        // are checked.
        runUntil(() -> !EngineLog.calls("OnCompletion").isEmpty());
        JSONObject metrics = new JSONObject(player.getJsonMetrics());
        for (String key : new String[] {"QualitySwitchesCnt", "BufferingEventsCnt", "ErrorEventsCnt",
                "AverageEstimatedBandwidthKbps", "MinimumEstimatedBandwidthKbps", "TopQualityTimeMs",
                "LowQualityTimeMs", "RebufferingTimeMs"})
            assertTrue(key, metrics.has(key));
        assertEquals("media3.exoplayer", metrics.getString("PlayerId"));
        assertEquals("1.1.0", metrics.getString("PlayerVersion"));
        assertEquals(Build.DISPLAY, metrics.getString("DeviceFirmwareVersion"));

        // The meter keeps the bytes of loads too quick to time until its next timed sample.
        DefaultBandwidthMeter meter = bandwidthMeter(exoPlayer(player));
        DataSpec spec = new DataSpec(Uri.parse(mBase + "/clip.mp4"));
        // A timed zero-byte transfer just before clearing. After clearCollectedMetrics both
        // bandwidth figures read -1, meaning no sample yet, and every counter reads 0.
        transfer(meter, spec, 0);
        player.clearCollectedMetrics();
        metrics = new JSONObject(player.getJsonMetrics());
        assertEquals(-1, metrics.getLong("AverageEstimatedBandwidthKbps"));
        assertEquals(-1, metrics.getLong("MinimumEstimatedBandwidthKbps"));
        for (String key : new String[] {"QualitySwitchesCnt", "BufferingEventsCnt", "ErrorEventsCnt",
                "TopQualityTimeMs", "LowQualityTimeMs", "RebufferingTimeMs"})
            assertEquals(key, 0, metrics.getLong(key));

        // One transfer of 128000 bytes in 1 s is one sample of 1000 kbps.
        transfer(meter, spec, 128000);
        metrics = new JSONObject(player.getJsonMetrics());
        assertEquals(1000, metrics.getLong("AverageEstimatedBandwidthKbps"));
        assertEquals(1000, metrics.getLong("MinimumEstimatedBandwidthKbps"));
    }

    /**
     * Sends one transfer straight into the meter: start, one second of shadow clock, the bytes,
     * then end. isNetwork is true because DefaultBandwidthMeter counts only network transfers, and
     * settle then gives main-looper listeners time to take the new estimate.
     */
    private static void transfer(DefaultBandwidthMeter meter, DataSpec spec, int bytes) throws InterruptedException {
        meter.onTransferStart(null, spec, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        meter.onBytesTransferred(null, spec, true, bytes);
        meter.onTransferEnd(null, spec, true);
        settle();
    }

    /**
     * Takes the first field declared on the runtime ExoPlayer class whose type is exactly
     * BandwidthMeter. getDeclaredFields skips superclass fields, and if nothing matches, the
     * AssertionError says so.
     */
    private static DefaultBandwidthMeter bandwidthMeter(ExoPlayer exo) throws Exception {
        for (Field field : exo.getClass().getDeclaredFields())
            if (field.getType() == androidx.media3.exoplayer.upstream.BandwidthMeter.class) {
                field.setAccessible(true);
                return (DefaultBandwidthMeter)field.get(exo);
            }
        throw new AssertionError("no bandwidth meter");
    }

    @Test
    public void debugOverlayFollowsThePlayer() throws Exception {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        VideoPlayerWithExoPlayer player = newPlayer(mBase + "/clip.mp4");
        player.setIsNeedShowDebugPlaybackInfo(true);
        player.prepare();
        player.play(0);
        runUntil(() -> !EngineLog.calls("OnPrepared").isEmpty());
        // Once the player is prepared, the debug overlay is expected to be the last child of the
        // content view.
        TextView overlay = (TextView)content.getChildAt(content.getChildCount() - 1);
        assertEquals(Color.GREEN, overlay.getCurrentTextColor());
        runUntil(() -> overlay.getText().length() > 0);
        assertTrue(overlay.getText().toString().contains("playWhenReady:true"));
        // Removed from mPlayers so that stop() doesn't stop it a second time; stopping it here
        // must detach the overlay.
        mPlayers.remove(player);
        player.stop();
        runUntil(() -> overlay.getParent() == null);
        assertNull(overlay.getParent());
    }
}
