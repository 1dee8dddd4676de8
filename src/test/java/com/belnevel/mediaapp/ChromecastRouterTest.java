/*
 * Robolectric tests that drive ChromecastRouter as the engine would, with engine pointer 9. They
 * check the calls the router makes back into the engine, read from EngineLog, and the state of the
 * Cast session and its RemoteMediaClient. Each test starts MainActivity afresh through
 * AndroidHost. The main looper is idled before each log read so that posted work has run.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnevel.engine.EngineLog;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChromecastRouterTest {
    private MainActivity mActivity;
    private RemoteControlAudioService mAudio;
    private ChromecastRouter mRouter;

    @Before
    public void start() throws Exception {
        // Allows the audio service's notification, which audioNotificationShows relies on.
        RemoteControlAudioService.SetIsCanShowNotification(true);
        mActivity = AndroidHost.startMainActivity();
        mAudio = mActivity.getRemoteControlAudioService();
        mRouter = new ChromecastRouter(mActivity);
        // 9 is expected as the first argument of every logged router call.
        mRouter.SetCppPointer(9);
        idle();
        // Drops calls made during setup, so each assertion sees only the calls of its own steps.
        EngineLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs pending main-thread work, then returns the calls logged since the last read and empties
     * the log.
     */
    private List<String> engine() {
        idle();
        return EngineLog.take();
    }

    private static CastSession session() {
        return CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
    }

    /**
     * Tries to post the audio notification and reports whether id 1001 appeared, hiding it again
     * before returning. The assertions below expect it absent while a cast session plays and
     * present once the session ends.
     */
    private boolean audioNotificationShows() {
        mAudio.updateProgramTitle("Evening news");
        idle();
        mAudio.showNotification(true);
        NotificationManager notifications = (NotificationManager)mAudio.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = shadowOf(notifications).getNotification(1001) != null;
        mAudio.hideNotification();
        return shown;
    }

    /**
     * Plays on receiver-1 from 30000 ms with category Channel One and title Evening news, which
     * the receiver shows as title and subtitle.
     */
    private void play() {
        mRouter.PlayVideo("receiver-1", "Channel One", "Evening news", "http://localhost:8080/live.ts",
                "http://localhost:8080/logo.png", 30000);
    }

    @Test
    public void receiverIsFoundAndPlaysTheVideo() throws Exception {
        mRouter.ActivateCallback();
        mRouter.GetAllActiveDevices();
        // The one route found, reported once with pointer 9.
        assertEquals(List.of("ChromecastRouter.OnRouteAdded(9, receiver-1, Living Room TV, Receiver, 1.0, Cast receiver, 0, false, true)"), engine());

        play();
        List<String> calls = engine();
        String sessionId = session().getSessionId();
        // State 2 follows a load; later assertions show 3 after a pause and 1 after a stop.
        assertTrue(calls.contains("ChromecastRouter.OnVideoPlayerStateUpdated(9, receiver-1, 2)"));
        assertTrue(calls.contains("ChromecastRouter.OnStartVideoSuccessed(9, receiver-1, " + sessionId + ", 0)"));
        RemoteMediaClient receiver = session().getRemoteMediaClient();
        MediaInfo media = receiver.getMediaInfo();
        assertEquals("http://localhost:8080/live.ts", media.getContentId());
        // A .ts link is sent as video/MP2T with the buffered stream type.
        assertEquals("video/MP2T", media.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        assertEquals("Channel One", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Evening news", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("http://localhost:8080/logo.png", media.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals(30000, receiver.getMediaStatus().getStreamPosition());
        // While casting, the phone's audio notification is not posted.
        assertFalse(audioNotificationShows());
        // A video the receiver can't fetch fails to start, though the last one still plays.
        mRouter.PlayVideo("receiver-1", "Channel One", "Evening news", "file:///sdcard/news.ts", "", 0);
        assertEquals(List.of("ChromecastRouter.OnStartVideoFailed(9, receiver-1)"), engine());

        // A second pause on a paused receiver is refused, and only the first pause logs a state
        // update.
        assertTrue(mRouter.PauseVideo());
        assertFalse(mRouter.PauseVideo());
        assertEquals(List.of("ChromecastRouter.OnVideoPlayerStateUpdated(9, receiver-1, 3)"), engine());
        assertTrue(mRouter.ResumeVideo());
        assertEquals(List.of("ChromecastRouter.OnVideoPlayerStateUpdated(9, receiver-1, 2)"), engine());
        mRouter.SetVideoPosition(60000);
        // A seek reports state 2 again and moves the stream position to 60000.
        assertEquals(List.of("ChromecastRouter.OnVideoPlayerStateUpdated(9, receiver-1, 2)"), engine());
        assertEquals(60000, receiver.getMediaStatus().getStreamPosition());
        // The engine's thread sends a pause before the stop is known; the idle receiver refuses it.
        boolean[] sent = new boolean[2];
        Thread engineThread = new Thread(() -> { sent[0] = mRouter.StopVideo(); sent[1] = mRouter.PauseVideo(); });
        engineThread.start();
        engineThread.join();
        // Both calls return true, yet the log below holds only the stop's state update.
        assertTrue(sent[0] && sent[1]);
        assertEquals(List.of("ChromecastRouter.OnVideoPlayerStateUpdated(9, receiver-1, 1)"), engine());
        // Loads again after the stop so the volume is set on a playing session.
        play();
        engine();
        assertTrue(mRouter.PauseVideo());
        mRouter.SetVolume(0.35);
        idle();
        // The volume read back equals the one set once idling has applied it.
        assertEquals(0.35, mRouter.GetVolume(), 1e-9);

        mRouter.StopActiveSession();
        idle();
        assertNull(session());
        // With no session the device id is the empty string.
        assertEquals("", mRouter.GetCastDeviceId());
        // Once casting ends, the audio notification is posted again.
        assertTrue(audioNotificationShows());
    }

    @Test
    public void refusalsAndActionsFollowTheReceiversState() {
        // With no session, stop and resume are refused.
        assertFalse(mRouter.StopVideo());
        assertFalse(mRouter.ResumeVideo());
        // An unknown device id starts no session.
        mRouter.PlayVideo("no-such-device", "A", "B", "http://localhost:8080/a.ts", "", 0);
        idle();
        assertNull(session());

        play();
        engine();
        // Replays a resume of the current session; the router reports the session id, the device
        // id and the flag it was given.
        mRouter.onSessionResumed(session(), false);
        assertEquals(List.of("ChromecastRouter.OnResumeSessionCompleted(9, " + session().getSessionId() + ", receiver-1, false)"), engine());
        // Resume on a receiver that is already playing is refused, and the state stays playing.
        assertFalse(mRouter.ResumeVideo());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, session().getRemoteMediaClient().getMediaStatus().getPlayerState());

        String sessionId = mRouter.getSessionId();
        // setPackage makes the broadcast explicit so it reaches ChromecastMediaIntentReceiver,
        // which forwards each action with pointer 9 and this session id.
        mActivity.sendBroadcast(new Intent(ChromecastMediaIntentReceiver.ACTION_TOGGLE_PLAYBACK).setPackage(mActivity.getPackageName()));
        mActivity.sendBroadcast(new Intent(ChromecastMediaIntentReceiver.ACTION_STOP_CASTING).setPackage(mActivity.getPackageName()));
        assertEquals(List.of("ChromecastRouter.OnNativeActionTogglePlayback(9, " + sessionId + ")",
                "ChromecastRouter.OnNativeActionStopCasting(9, " + sessionId + ")"), engine());
        // The session ends before the load's result arrives.
        mRouter.StopActiveSession();
        play();
        mRouter.StopActiveSession();
        // The calls from this sequence are discarded; only that no session remains is checked.
        engine();
        assertNull(session());

        mRouter.Destroy();
        mActivity.sendBroadcast(new Intent(ChromecastMediaIntentReceiver.ACTION_TOGGLE_PLAYBACK).setPackage(mActivity.getPackageName()));
        // After Destroy the toggle action no longer reaches the engine.
        assertEquals(List.of(), engine());
        // A destroyed router hears no more of the cast sessions.
        ChromecastRouter next = new ChromecastRouter(mActivity);
        next.SetCppPointer(5);
        next.PlayVideo("receiver-1", "A", "B", "http://localhost:8080/b.ts", "", 0);
        // Every call logged for this play carries pointer 5, so only the new router reports it.
        assertEquals(List.of("ChromecastRouter.OnVideoPlayerStateUpdated(5, receiver-1, 2)",
                "ChromecastRouter.OnStartVideoSuccessed(5, receiver-1, " + session().getSessionId() + ", 0)"), engine());
    }
}
