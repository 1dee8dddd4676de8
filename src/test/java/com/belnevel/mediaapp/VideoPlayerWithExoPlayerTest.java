/*
 * Robolectric tests for VideoPlayerWithExoPlayer playing a local copy of the clip asset, plus
 * static helpers that ExoPlayerSourcesTest reuses. registerDecoder installs a shadow H.264 decoder
 * that copies input to output, so frames flow without real decoding. runUntil moves main-looper
 * time in 10 ms steps. onEngine runs a call on a separate thread while runUntil keeps the main
 * looper going, so work that posts to the main thread and waits can finish. exoPlayer reaches the
 * wrapped ExoPlayer by reflection, and the tests check engine callbacks in EngineLog, controls
 * reaching ExoPlayer, error reporting with and without the retry configuration, and rebuffer
 * counting.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.belnevel.engine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerWithExoPlayerTest {
    private MainActivity mActivity;
    private String mClip;

    /** The device's H.264 decoder: frames pass through as they are. */
    static void registerDecoder() {
        // Advertises 1920x1080 at High profile, level 4.2, so codec selection finds a decoder able
        // to take the clip's avc1 track.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("device.decoder.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {profileLevel()})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // Input and output buffers of 100000 bytes each; the lambda copies every input buffer to
        // the output unchanged.
        ShadowMediaCodec.addDecoder("device.decoder.avc", new ShadowMediaCodec.CodecConfig(
                100_000, 100_000, (in, out) -> out.put(in)));
    }

    @Before
    public void start() throws Exception {
        registerDecoder();
        mActivity = AndroidHost.startMainActivity();
        // The player reads a file: URI of a copy in the cache directory, and REPLACE_EXISTING lets
        // every test make the copy again.
        File clip = new File(mActivity.getCacheDir(), "clip.mp4");
        try (InputStream in = mActivity.getAssets().open("clip.mp4")) {
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        mClip = Uri.fromFile(clip).toString();
        EngineLog.clear();
    }

    private static MediaCodecInfo.CodecProfileLevel profileLevel() {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        return level;
    }

    /** Lets the device's time pass until the condition holds or 20 s of it are gone. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 steps of 10 ms, which is 20 s of looper time. The condition is tested
        // before each step, and on timeout the method returns quietly, so callers assert
        // afterwards. The 1 ms sleep gives real threads, such as the engine thread and server
        // handlers, time to run.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    /**
     * Compares whole formatted calls, such as VideoPlayerWithExoPlayer.OnPrepared(7), so the
     * arguments must match too.
     */
    private static boolean logged(String call) {
        for (EngineLog.Call c : EngineLog.calls())
            if (c.toString().equals(call))
                return true;
        return false;
    }

    /** What the engine runs on its own thread, while the main thread goes on. */
    static <T> T onEngine(Callable<T> call) throws Exception {
        // If runUntil gives up after 20 s, get blocks until the task ends. An exception thrown by
        // the call comes back wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "EngineThread").start();
        runUntil(task::isDone);
        return task.get();
    }

    private VideoPlayerWithExoPlayer newPlayer(String uri) throws Exception {
        VideoPlayerWithExoPlayer player = onEngine(() -> new VideoPlayerWithExoPlayer(mActivity, uri, true));
        player.setCppPointer(7);
        return player;
    }

    /**
     * Reads two private fields in turn, the proxy from the player and then the ExoPlayer from the
     * proxy; if either name no longer exists, the test fails with an AssertionError.
     */
    static ExoPlayer exoPlayer(VideoPlayerWithExoPlayer player) {
        try {
            Field proxy = VideoPlayerWithExoPlayer.class.getDeclaredField("mExoPlayerProxy");
            proxy.setAccessible(true);
            Field exo = ExoPlayerProxy.class.getDeclaredField("mExoPlayer");
            exo.setAccessible(true);
            return (ExoPlayer)exo.get(proxy.get(player));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void clipPlaysToTheEndAndEveryCallbackReachesTheEngine() throws Exception {
        VideoPlayerWithExoPlayer player = newPlayer(mClip);
        assertTrue(player.createVideoOutput(5));
        // Called both before prepare and after release, so a frame arriving outside playback must
        // not throw.
        player.onFrameAvailable(null);
        assertTrue(player.isValidVideoOutput());
        assertTrue(player.prepare());
        runUntil(() -> logged("VideoPlayerWithExoPlayer.OnPrepared(7)"));
        // The clip asset lasts 2000 ms and is 320x180, as the size callback below confirms.
        assertEquals(2000, player.getDuration());
        assertTrue(player.play(0));
        runUntil(() -> player.getCurrentPosition() > 0);
        assertTrue(player.getCurrentPosition() > 0);
        runUntil(() -> logged("VideoPlayerWithExoPlayer.OnCompletion(7)"));
        player.stop();
        runUntil(() -> logged("VideoPlayerWithExoPlayer.OnMediaPlayerReleased(7)"));
        player.onFrameAvailable(null);

        List<String> calls = EngineLog.take();
        // The first engine call must be OnBufferChanged, OnPrepared must come exactly once, and
        // the log must end with OnCompletion and then OnMediaPlayerReleased.
        assertEquals("VideoPlayerWithExoPlayer.OnBufferChanged(7)", calls.get(0));
        assertTrue(calls.contains("VideoPlayerWithExoPlayer.OnVideoSizeChanged(7, 320, 180)"));
        assertEquals(1, Collections.frequency(calls, "VideoPlayerWithExoPlayer.OnPrepared(7)"));
        assertEquals(List.of("VideoPlayerWithExoPlayer.OnCompletion(7)", "VideoPlayerWithExoPlayer.OnMediaPlayerReleased(7)"),
                calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void controlsReachThePlayer() throws Exception {
        VideoPlayerWithExoPlayer player = newPlayer(mClip);
        player.createVideoOutput(-1);
        player.prepare();
        player.play(0);
        // The pause right after play must win, so playWhenReady is false once the player is
        // prepared.
        player.pause();
        runUntil(() -> logged("VideoPlayerWithExoPlayer.OnPrepared(7)"));
        ExoPlayer exo = exoPlayer(player);
        assertFalse(exo.getPlayWhenReady());
        player.unpause();
        player.seekTo(500);
        player.setIsLooped(true);
        player.setVolume(0.3f);
        runUntil(() -> exo.getPlayWhenReady());
        assertTrue(exo.getCurrentPosition() >= 500);
        assertEquals(Player.REPEAT_MODE_ALL, exo.getRepeatMode());
        assertEquals(0.3f, exo.getVolume(), 1e-6);

        SurfaceView view = mActivity.getVideoView();
        // The arguments are left, top, right and bottom: 740 − 100 = 640 wide and 410 − 50 = 360
        // high, placed with margins of 100 and 50.
        assertTrue(player.setVideoRect(100, 50, 740, 410));
        runUntil(() -> view.getLayoutParams().width == 640);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(360, params.height);
        assertEquals(100, params.leftMargin);
        assertEquals(50, params.topMargin);
        // The same rectangle again is expected to leave the very same LayoutParams object in
        // place.
        assertTrue(player.setVideoRect(100, 50, 740, 410));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(params, view.getLayoutParams());
    }

    @Test
    public void aMissingFileIsReported() throws Exception {
        VideoPlayerWithExoPlayer player = newPlayer(Uri.fromFile(new File(mActivity.getCacheDir(), "none.mp4")).toString());
        player.prepare();
        runUntil(() -> logged("VideoPlayerWithExoPlayer.OnError(7, -1, -1)"));
        // A missing file produces a single engine call, the error with -1 codes.
        assertEquals(List.of("VideoPlayerWithExoPlayer.OnError(7, -1, -1)"), EngineLog.take());
    }

    @Test
    public void theQ5RetriesErrorsForFifteenSeconds() throws Exception {
        // ApplicationConfig.app is static and shared by every test, so it is restored in finally.
        int app = ApplicationConfig.app;
        ApplicationConfig.app = ApplicationConfig.APPLICATION_MEGAFON_Q5;
        ShadowBuild.setBrand("Sumavision_Q5");
        try {
            VideoPlayerWithExoPlayer player = newPlayer(Uri.fromFile(new File(mActivity.getCacheDir(), "none.mp4")).toString());
            long start = SystemClock.uptimeMillis();
            player.prepare();
            // With this configuration, nothing reaches the engine for the first 14 s of looper
            // time, and the error arrives only after 15 s.
            runUntil(() -> SystemClock.uptimeMillis() - start > 14000);
            assertEquals(List.of(), EngineLog.take());
            runUntil(() -> logged("VideoPlayerWithExoPlayer.OnError(7, -1, -1)"));
            assertTrue(SystemClock.uptimeMillis() - start > 15000);
            assertEquals(List.of("VideoPlayerWithExoPlayer.OnError(7, -1, -1)"), EngineLog.take());
        } finally {
            ApplicationConfig.app = app;
        }
    }

    /**
     * An EventTime with empty timelines and zero times is enough to put EVENT_IS_PLAYING_CHANGED
     * into an Events set.
     */
    private static SparseArray<AnalyticsListener.EventTime> playingChanged() {
        SparseArray<AnalyticsListener.EventTime> times = new SparseArray<>();
        times.put(AnalyticsListener.EVENT_IS_PLAYING_CHANGED,
                new AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0));
        return times;
    }

    @Test
    public void onlyARebufferWhilePlayingIsCounted() throws Exception {
        VideoPlayerWithExoPlayer player = newPlayer(mClip);
        // Before the playing-changed event, READY followed by BUFFERING does not count. After it,
        // READY then BUFFERING counts once, while the repeated BUFFERING and the BUFFERING after
        // IDLE add nothing, which leaves 1.
        player.onPlaybackStateChanged(null, Player.STATE_BUFFERING);
        player.onPlaybackStateChanged(null, Player.STATE_READY);
        player.onPlaybackStateChanged(null, Player.STATE_READY);
        player.onPlaybackStateChanged(null, Player.STATE_BUFFERING);
        assertEquals(0, new JSONObject(player.getJsonMetrics()).getInt("BufferingEventsCnt"));
        player.onEvents(null, new AnalyticsListener.Events(
                new FlagSet.Builder().add(AnalyticsListener.EVENT_IS_PLAYING_CHANGED).build(), playingChanged()));
        player.onPlaybackStateChanged(null, Player.STATE_READY);
        player.onPlaybackStateChanged(null, Player.STATE_BUFFERING);
        player.onPlaybackStateChanged(null, Player.STATE_BUFFERING);
        player.onPlaybackStateChanged(null, Player.STATE_IDLE);
        player.onPlaybackStateChanged(null, Player.STATE_BUFFERING);
        assertEquals(1, new JSONObject(player.getJsonMetrics()).getInt("BufferingEventsCnt"));
        shadowOf(Looper.getMainLooper()).idle();
        // The READY reports so far post OnPrepared to the engine only once.
        assertEquals(1, EngineLog.calls("OnPrepared").size());

        // Ready again, for a new address, while the engine's stop is on its way.
        player.setVideoUrl(mClip);
        player.stop();
        player.onPlaybackStateChanged(null, Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idle();
        // The READY that comes after stop adds no further OnPrepared.
        assertEquals(1, EngineLog.calls("OnPrepared").size());
    }
}
