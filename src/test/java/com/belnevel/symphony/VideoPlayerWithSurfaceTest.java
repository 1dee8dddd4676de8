/*
 * Tests VideoPlayerWithSurface on Robolectric's ShadowMediaPlayer in a plain activity, where every
 * medium is given a 5000 ms duration and a 10 ms preparation delay. Engine callbacks are read from
 * EngineLog with pointer 8 as the player prepares, plays, seeks, completes and is released. A
 * missing asset must set error 1 and make prepare fail, while an http URL must reach the player
 * unchanged as its data source. player() reads the private mMediaPlayer field by reflection, so
 * the tests can inspect the shadow and check that release clears the field.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;

import com.belnevel.engine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerWithSurfaceTest {
    private Activity mActivity;

    @Before
    public void start() {
        // The device finds each medium's duration in the file: here every one lasts 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 10));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        EngineLog.clear();
    }

    private static MediaPlayer player(VideoPlayerWithSurface video) throws Exception {
        Field field = VideoPlayerWithSurface.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer)field.get(video);
    }

    @Test
    public void assetPlaysToTheEndAndIsReleased() throws Exception {
        VideoPlayerWithSurface video = new VideoPlayerWithSurface(mActivity, "clip.mp4", true);
        video.setCppPointer(8);
        assertTrue(video.createVideoOutput(5));
        // A frame arriving on the output texture, here passed as null, must be reported to the
        // engine as a buffer change.
        video.onFrameAvailable(null);
        assertEquals(List.of("VideoPlayerWithSurface.OnBufferChanged(8)"), EngineLog.take());
        assertTrue(video.prepare());
        // Idling 20 ms covers the 10 ms preparation delay, so the prepared callback is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(List.of("VideoPlayerWithSurface.OnPrepared(8)"), EngineLog.take());
        assertEquals(5000, video.getDuration());

        // Playing from 1000 ms must leave the position at 1000 or more after 100 ms.
        assertTrue(video.play(1000, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(video.getCurrentPosition() >= 1000);
        video.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(EngineLog.take().contains("VideoPlayerWithSurface.OnSeekComplete(8)"));
        // From the seek to 2000, idling 4 s passes the 5000 ms end, so completion is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(EngineLog.take().contains("VideoPlayerWithSurface.OnCompletion(8)"));

        video.release();
        // Release must report to the engine and set the player field to null.
        assertEquals(List.of("VideoPlayerWithSurface.OnMediaPlayerReleased(8)"), EngineLog.take());
        assertEquals(null, player(video));
    }

    @Test
    public void missingAssetsFailAndHttpGoesToThePlayer() throws Exception {
        VideoPlayerWithSurface missing = new VideoPlayerWithSurface(mActivity, "no-such-clip.mp4", false);
        // The error is set in the constructor when the asset is missing, before prepare is called.
        assertEquals(1, missing.getError());
        assertFalse(missing.prepare());

        VideoPlayerWithSurface http = new VideoPlayerWithSurface(mActivity, "http://localhost:8080/clip.mp4", false);
        // The http URL is handed to the player as its data source, not opened as an asset.
        assertEquals(DataSource.toDataSource("http://localhost:8080/clip.mp4"), shadowOf(player(http)).getDataSource());
    }
}
