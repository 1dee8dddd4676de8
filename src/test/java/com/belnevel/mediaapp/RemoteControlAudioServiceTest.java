/*
 * Robolectric tests for RemoteControlAudioService, reached through MainActivity. They check that
 * its notification, media session state, audio focus changes and the becoming-noisy broadcast turn
 * into NativePlayVideo and NativePauseVideo engine calls carrying pointer 5. engine() drains the
 * main looper before taking the log, so each assertion sees only the calls made since the previous
 * take. state() reads the playback state through a MediaControllerCompat on the service's session
 * token, or returns -1 when there is no token. notification() looks up the posted notification by
 * id 1001.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belnevel.engine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlAudioServiceTest {
    private RemoteControlAudioService mService;
    private MainActivity mActivity;
    private NotificationManager mNotifications;
    private AudioManager mAudio;

    @Before
    public void bind() throws Exception {
        // Notifications are allowed before the activity starts, and the log is cleared only after
        // idling, so setup calls never reach the assertions.
        RemoteControlAudioService.SetIsCanShowNotification(true);
        mActivity = AndroidHost.startMainActivity();
        mService = mActivity.getRemoteControlAudioService();
        mNotifications = (NotificationManager)mService.getSystemService(Context.NOTIFICATION_SERVICE);
        mAudio = (AudioManager)mService.getSystemService(Context.AUDIO_SERVICE);
        mService.setCppPonter(5);
        shadowOf(Looper.getMainLooper()).idle();
        EngineLog.clear();
    }

    private List<String> engine() {
        shadowOf(Looper.getMainLooper()).idle();
        return EngineLog.take();
    }

    private int state() {
        return mService.getMediaSessionToken() == null ? -1
                : new android.support.v4.media.session.MediaControllerCompat(mService, mService.getMediaSessionToken()).getPlaybackState().getState();
    }

    private Notification notification() {
        return shadowOf(mNotifications).getNotification(1001);
    }

    @Test
    public void notificationPlaysAndPausesTheEnginesPlayer() throws Exception {
        assertSame(mService, mActivity.getRemoteControlAudioService());
        assertTrue(mNotifications.getNotificationChannel("remote_control_audio_service_channel") != null);
        mService.updateProgramTitle("Morning show");

        // showNotification(false) is expected to start playback: one play call, STATE_PLAYING, a
        // foreground notification with the title and a Pause action, and an audio focus request.
        mService.showNotification(false);
        assertEquals(List.of("RemoteControlAudioService.NativePlayVideo(5)"), engine());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        Notification playing = shadowOf(mService).getLastForegroundNotification();
        assertEquals("Morning show", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(kz.tele2.tv.R.drawable.ic_notification, playing.getSmallIcon().getResId());
        assertEquals("Pause", playing.actions[0].title.toString());
        assertTrue(shadowOf(mAudio).getLastAudioFocusRequest() != null);

        // The notification's Pause goes to MediaButtonReceiver, which starts the service with it.
        playing.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mediaButton = shadowOf(mService.getApplication()).getNextStartedService();
        // Other started-service intents may come first, so they are skipped until the media-button
        // one. It is then delivered to onStartCommand by hand, because Robolectric only records
        // started services.
        while (!Intent.ACTION_MEDIA_BUTTON.equals(mediaButton.getAction()))
            mediaButton = shadowOf(mService.getApplication()).getNextStartedService();
        mService.onStartCommand(mediaButton, 0, 1);
        // A second of looper time lets any delayed work from the button run before the log is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(List.of("RemoteControlAudioService.NativePauseVideo(5)"), engine());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals("Play", notification().actions[0].title.toString());
        // Pausing keeps the notification, now showing Play, but takes the service out of the
        // foreground.
        assertTrue(shadowOf(mService).isForegroundStopped());

        // Tapping the notification opens MainActivity.
        PendingIntent content = notification().contentIntent;
        assertEquals("fromRemoteControlAudioService", shadowOf(content).getSavedIntent().getAction());
        assertEquals(MainActivity.class.getName(), shadowOf(content).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void focusNoiseAndCastingPauseThePlayer() {
        // No program title is known yet.
        mService.showNotification(false);
        assertEquals(List.of("RemoteControlAudioService.NativePlayVideo(5)"), engine());
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(mAudio).getLastAudioFocusRequest().listener;
        // Losing focus pauses and gaining it plays again, one engine call each.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(List.of("RemoteControlAudioService.NativePauseVideo(5)"), engine());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(List.of("RemoteControlAudioService.NativePlayVideo(5)"), engine());

        mService.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(List.of("RemoteControlAudioService.NativePauseVideo(5)"), engine());
        // After the noisy pause, showNotification(true) sends nothing to the engine.
        mService.showNotification(true);
        assertEquals(List.of(), engine());

        mService.showNotification(false);
        engine();
        // Turning notifications off while playing removes the notification, stops the session and
        // pauses; a later showNotification(false) posts nothing.
        RemoteControlAudioService.SetIsCanShowNotification(false);
        assertNull(notification());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals(List.of("RemoteControlAudioService.NativePauseVideo(5)"), engine());
        mService.showNotification(false);
        assertNull(notification());
        RemoteControlAudioService.SetIsCanShowNotification(true);
        // Once notifications are allowed again, showNotification(true) posts with a Play action,
        // and hideNotification removes it.
        mService.showNotification(true);
        assertEquals("Play", notification().actions[0].title.toString());
        mService.hideNotification();
        assertNull(notification());

        mService.showNotification(false);
        engine();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(List.of("RemoteControlAudioService.NativePauseVideo(5)"), engine());
        // Stopped while another app has the focus: when it comes back, nothing plays.
        mService.hideNotification();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The engine gets a pause call even on focus gain.
        assertEquals(List.of("RemoteControlAudioService.NativePauseVideo(5)"), engine());
    }
}
