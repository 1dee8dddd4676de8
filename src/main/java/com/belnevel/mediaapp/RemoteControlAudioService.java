/*
 * Runs a bound Android service that presents a natively driven video player as a media session,
 * with a media-style notification, audio focus and media-button handling. A bound client must call
 * onServiceConnected(Context) before anything else works, because that call creates the
 * notification channel, the session, the session and controller callbacks, and the audio-focus
 * helper. Media buttons and notification actions reach onStartCommand, which passes them to the
 * session callback. That callback requests or abandons focus, manages the noisy-audio receiver and
 * calls showNotification(int). That method sets the session playback state, and the controller
 * callback turns that state into native play or pause calls with the stored pointer. A static
 * mSelf lets the static SetIsCanShowNotification reach the live instance.
 */
package com.belnevel.mediaapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import java.net.HttpURLConnection;
import java.net.URL;

import kz.tele2.tv.R;

public class RemoteControlAudioService extends Service
{
    /**
     * Used both as the channel id and as the user-visible channel name on O and later, and passed
     * to every notification builder.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "remote_control_audio_service_channel";
    /**
     * The same id is used by startForeground, notify and cancel, so each call replaces or removes
     * one and the same notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance exists.
     */
    private static RemoteControlAudioService mSelf = null;
    /**
     * Static, so it outlives service instances and defaults to true; showNotification(int) and
     * updateNotificationProgramTitle return early while it is false.
     */
    private static boolean mIsCanShowNotification = true;

    /**
     * Opaque handle that is passed back to the native play and pause calls; it stays 0 until
     * setCppPonter is called.
     */
    private long mCppPointer = 0L;
    /**
     * True from the end of onServiceConnected until onServiceDisconnected; the public
     * showNotification(boolean) does nothing while it is false.
     */
    private boolean mIsServiceBound = false;
    private Context mContext = null;
    private RemoteControlAudioServiceBinder mServiceBinder = new RemoteControlAudioServiceBinder();

    private MediaSessionCompat mMediaSession = null;
    private MediaSessionCompat.Callback mMediaSessionCallback = null;

    private RemoteControlAudioFocus mRemoteControlAudioFocus = null;

    /**
     * One builder is reused for every state: the actions set on connect stay, and each setState
     * call replaces the state, position and speed.
     */
    final private PlaybackStateCompat.Builder mStateBuilder = new PlaybackStateCompat.Builder();

    /**
     * Keys accumulate across calls, so a value put earlier stays in every later build until it is
     * overwritten.
     */
    private MediaMetadataCompat.Builder mMetadataBuilder = new MediaMetadataCompat.Builder();

    /**
     * Keeps the last notification built so updateNotificationProgramTitle can change its text and
     * post it again; it is null until showNotification(int) builds one.
     */
    private NotificationCompat.Builder mNotificationBuilder = null;

    /**
     * The controller is attached to this service's own session, and its callback is the only path
     * by which session state changes reach native code.
     */
    private MediaControllerCompat.Callback mMediaControllerCallback = null;
    private MediaControllerCompat mMediaController = null;

    // implemented in native code
    private native void NativePlayVideo(long aCppPointer);
    private native void NativePauseVideo(long aCppPointer);

    /**
     * onBind returns this binder; an in-process client casts to it and calls getService to obtain
     * this instance directly.
     */
    public class RemoteControlAudioServiceBinder extends Binder
    {
        RemoteControlAudioService getService()
        {
            return RemoteControlAudioService.this;
        }
    }

    /**
     * Store the handle before playback changes, otherwise the controller callback passes 0 to
     * native code.
     */
    public void setCppPonter(long aPointer)
    {
        mCppPointer = aPointer;
    }

    // if application level activity connected to service
    public void onServiceConnected(Context aMainContext)
    {
        // Must run before the session, focus and controller are built; a second call releases the
        // session of the first.
        mContext = aMainContext;

        // Channels exist only from O onward; IMPORTANCE_LOW keeps the notification silent, and
        // creating the same id again on a later connect does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            NOTIFICATION_CHANNEL_ID,
                            NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // These actions are advertised on the session's playback state for every state that
        // setMediaSessionPlaybackState sets later.
        mStateBuilder.setActions(
                PlaybackStateCompat.ACTION_PLAY  |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_PAUSE);

        mMediaSessionCallback = createMediaSessionCallback();

        // The focus helper receives the same callback object that the session uses.
        mRemoteControlAudioFocus = new RemoteControlAudioFocus(aMainContext, mMediaSessionCallback);

        if (mMediaSession != null)
            mMediaSession.release();

        mMediaSession = new MediaSessionCompat(this, "RemoteControlAudioService");
        mMediaSession.setCallback(mMediaSessionCallback);

        // Media-button presses are routed to MediaButtonReceiver, which forwards them to this
        // service; addMutableFlagIfNeeded(0) yields FLAG_MUTABLE on S and later.
        PendingIntent aMediaButtonIntent =
                PendingIntent.getBroadcast(aMainContext,
                        0,
                        new Intent(Intent.ACTION_MEDIA_BUTTON, null, aMainContext, MediaButtonReceiver.class),
                        addMutableFlagIfNeeded(0));

        mMediaSession.setMediaButtonReceiver(aMediaButtonIntent);

        mMediaControllerCallback = createMediaControllerCompatCallback();

        // need to got stop call back
        try {
            // This needs the session token, so it must follow the session's creation; if it
            // throws, the controller stays null and session state changes no longer reach native
            // code.
            mMediaController = new MediaControllerCompat(mContext, getMediaSessionToken());
            mMediaController.registerCallback(mMediaControllerCallback);
        }
        catch (Exception e)
        {
            mMediaController = null;
        }

        // Set last, so showNotification(boolean) stays inert until the rest of the setup has run.
        mIsServiceBound = true;
    }

    // if application level activity disconnected to service
    public void onServiceDisconnected()
    {
        // Clearing the flag first makes later showNotification(boolean) calls return; the session
        // itself stays alive until onDestroy or the next connect.
        mIsServiceBound = false;

        // Unregistering the callback stops session state changes from calling native play or pause
        // after the client has gone.
        if (mMediaController != null)
        {
            if (mMediaControllerCallback != null)
                mMediaController.unregisterCallback(mMediaControllerCallback);

            mMediaController = null;
        }
    }

    // called by android system
    @Override
    public void onCreate()
    {
        super.onCreate();
        mSelf = this;
    }

    // called by android system
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Teardown releases the session, abandons focus, drops the noisy receiver and removes the
        // notification.
        if (mMediaSession != null)
        {
            mMediaSession.release();
        }

        if (mRemoteControlAudioFocus != null)
            mRemoteControlAudioFocus.abandonAudioFocusRequest();

        try
        {
            // The receiver is only registered while playing, so unregisterReceiver can throw here
            // and the exception is ignored.
            unregisterReceiver(m_becomingNoisyReceiver);
        }
        catch (Exception e)
        {

        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(NOTIFICATION_ID);
        // Cleared last, so later SetIsCanShowNotification calls no longer reach this destroyed
        // instance.
        mSelf = null;
    }

    // called by android system
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // handleIntent dispatches media-button intents to the session callback and returns without
        // dispatching when the session is still null or the intent is not a media-button intent.
        MediaButtonReceiver.handleIntent(mMediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    // called by android system
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Removing the task also runs the session onStop, which marks the session STOPPED, and the
        // controller callback then pauses native playback.
        stopForegroundAndRemoveNotification();
        super.onTaskRemoved(rootIntent);
    }

    // called by android system
    @Override
    public IBinder onBind(Intent aIntent)
    {
        return mServiceBinder;
    }
    
    /**
     * Does nothing when the value is unchanged; turning it on re-shows a notification that matches
     * the current session state, and turning it off also stops playback through onStop.
     */
    public static void SetIsCanShowNotification(boolean aIsCanShowNotification)
    {
        if (mIsCanShowNotification == aIsCanShowNotification)
            return;

        // The static flag is written before the action, because showNotification(int) checks it; a
        // false-to-true change would otherwise return while the flag is still false.
        mIsCanShowNotification = aIsCanShowNotification;

        if (mSelf != null)
        {
            if (aIsCanShowNotification == true)
            {
                mSelf.showNotificationIfPlayerStarted();
            }
            else
            {
                mSelf.stopForegroundAndRemoveNotification();
            }
        }
    }

    private void showNotificationIfPlayerStarted()
    {
        // Paused is checked before playing; any other state, such as stopped or none, leaves the
        // notification hidden.
        if (isSessionInState(PlaybackStateCompat.STATE_PAUSED) == true)
        {
            showNotification(true);
            return;
        }

        if (isSessionInState(PlaybackStateCompat.STATE_PLAYING) == true)
        {
            showNotification(false);
            return;
        }
    }

    /**
     * stopForeground removes a foreground notification, and cancel also removes one left posted by
     * the paused path's stopForeground(false); onStop then ends playback.
     */
    public void stopForegroundAndRemoveNotification()
    {
        stopForeground(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(NOTIFICATION_ID);

        if (mMediaSessionCallback != null)
        {
            mMediaSessionCallback.onStop();
        }
    }

    /**
     * The session must already exist, since this dereferences mMediaSession without a null check.
     */
    public MediaSessionCompat.Token getMediaSessionToken()
    {
        return mMediaSession.getSessionToken();
    }

    private void setProgramTitleMetadata(String aProgramTitle)
    {
        // A null or empty title leaves the previous value in the builder unchanged.
        if  ((aProgramTitle == null) || (aProgramTitle.isEmpty()))
            return;

        try
        {
            mMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, aProgramTitle);

            if (mMediaSession != null)
                mMediaSession.setMetadata(mMetadataBuilder.build());
        }
        catch (Exception e)
        {

        }
    }

    private void setMetadata(String title, String contentIdentifier, String logoUrlStr)
    {
        try
        {
            // The ARTIST key is reset to a single space first, so a null contentIdentifier does
            // not keep the previous content's value.
            mMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ");

            if (title != null)
                mMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);

            if (contentIdentifier != null)
                mMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, contentIdentifier);
        }
        catch (Exception e)
        {

        }

        // The logo is fetched on the calling thread; if the fetch fails, the art put by an earlier
        // call stays in the builder.
        Bitmap bitmap = getNotificationIcon(logoUrlStr);

        if (bitmap != null)
        {
            mMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
        }

        if (mMediaSession != null)
            mMediaSession.setMetadata(mMetadataBuilder.build());
    }

    /**
     * Returns null for a null or empty URL, for any exception, or when the response cannot be
     * decoded; the connect and read timeouts are each 3000 ms.
     */
    private Bitmap getNotificationIcon(String logoUrlStr)
    {
        if (logoUrlStr == null)
            return null;

        if (logoUrlStr.isEmpty() == true)
            return null;

        try
        {
            URL logoUrl = new URL(logoUrlStr);
            HttpURLConnection httpURLConnection = (HttpURLConnection)logoUrl.openConnection();
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(3000);
            httpURLConnection.connect();

            return BitmapFactory.decodeStream(httpURLConnection.getInputStream());
        }
        catch (Exception e)
        {

        }

        return null;
    }

    /**
     * The actual notification work happens here; for any state other than playing or paused, the
     * notification is built but neither posted nor reflected in the session state.
     */
    private void showNotification(int aPlaybackSessionState)
    {
        if (mIsCanShowNotification == false)
            return;

        if (mMediaSession == null)
            return;

        // The notification is rebuilt from the current session metadata on every call, so its
        // title, text and art follow the latest metadata.
        mNotificationBuilder = buildNotification(this, mMediaSession);

        if (mNotificationBuilder == null)
            return;

        // Index 0 in the compact view is the single play or pause action added below.
        mNotificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                // Show our play/pause etc. buttons in the compat view.
                .setShowActionsInCompactView(0)
                .setMediaSession(mMediaSession.getSessionToken())
                .setShowCancelButton(true)
                .setCancelButtonIntent(
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                                PlaybackStateCompat.ACTION_STOP)));
        mNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
        mNotificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        // PRIORITY_MAX only affects versions before O; from O onward the channel importance
        // applies.
        mNotificationBuilder.setPriority( NotificationCompat.PRIORITY_MAX);

        // While playing, the notification goes foreground with a Pause button, and the session
        // state becomes PLAYING only after startForeground succeeds; if anything throws, the
        // method returns with the state unchanged.
        if (aPlaybackSessionState == PlaybackStateCompat.STATE_PLAYING)
        {
            mNotificationBuilder.addAction(
                    new NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                                    PlaybackStateCompat.ACTION_PLAY_PAUSE)));

            try
            {
                startForeground(NOTIFICATION_ID, mNotificationBuilder.build());

                setMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                mRemoteControlAudioFocus.requestAudioFocus();
            }
            catch (Exception e)
            {
                return;
            }
        }
        else if (aPlaybackSessionState == PlaybackStateCompat.STATE_PAUSED)
        {
            // While paused, the state is set first, then stopForeground(false) leaves the service
            // out of the foreground while notify keeps the notification on screen with a Play
            // button.
            setMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            mNotificationBuilder.addAction(
                    new NotificationCompat.Action(android.R.drawable.ic_media_play, "Play",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                                    PlaybackStateCompat.ACTION_PLAY_PAUSE)));

            stopForeground(false);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        }
    }

    /**
     * Only changes the text of an existing notification and does nothing before one has been
     * built; the next showNotification(int) rebuilds the text from metadata.
     */
    private void updateNotificationProgramTitle(String aProgramTitle)
    {
        if (mIsCanShowNotification == false)
            return;

        if (mNotificationBuilder == null)
            return;

        mNotificationBuilder.setContentText(aProgramTitle);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());

    }

    /**
     * Reads the state through the session's own controller; a null session, controller or playback
     * state all count as not being in the state.
     */
    private boolean isSessionInState(int aState)
    {
        if (mMediaSession == null)
            return false;

        if (mMediaSession.getController() == null)
            return false;

        if (mMediaSession.getController().getPlaybackState() == null)
            return false;

        if (mMediaSession.getController().getPlaybackState().getState() == aState)
            return true;

        return false;
    }

    private void setMediaSessionPlaybackState(int aState)
    {
        // An unchanged state is skipped, so calling showNotification(true) twice while paused
        // updates the focus helper and the session only once.
        if (isSessionInState(aState) == true)
            return;
            
        mRemoteControlAudioFocus.setPlaybackState(aState);

        // Position is reported as unknown and the playback speed as 1.
        PlaybackStateCompat aPlayPausePlaybackState =
                mStateBuilder.setState(aState,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                        1).build();

        mMediaSession.setPlaybackState(aPlayPausePlaybackState);
    }

    /**
     * Playing calls NativePlayVideo, paused or stopped call NativePauseVideo, and other states
     * such as buffering are ignored; each call passes the current mCppPointer.
     */
    private MediaControllerCompat.Callback createMediaControllerCompatCallback()
    {
        return new MediaControllerCompat.Callback()
        {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state)
            {
                super.onPlaybackStateChanged(state);

                if (state == null)
                    return;

                int aState = state.getState();

                if (aState == PlaybackStateCompat.STATE_PLAYING)
                {
                    NativePlayVideo(mCppPointer);
                }
                else if ((aState == PlaybackStateCompat.STATE_PAUSED) || (aState == PlaybackStateCompat.STATE_STOPPED))
                {
                    NativePauseVideo(mCppPointer);
                }
            }
        };
    }

    /**
     * Registered in onPlay and unregistered in onPause, onStop and onDestroy; when audio output
     * becomes noisy, for example when headphones are unplugged, it pauses through the session
     * callback.
     */
    private final BroadcastReceiver m_becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // stop audio by pause and unregister
                if (mMediaSessionCallback != null)
                    mMediaSessionCallback.onPause();
            }
        }
    };

    /**
     * Media buttons, notification actions, the noisy receiver and the service's own stop path all
     * go through this callback.
     */
    private MediaSessionCompat.Callback createMediaSessionCallback()
    {
        return new MediaSessionCompat.Callback()
        {
            @Override
            public void onPlay()
            {
                // If focus is refused, nothing else happens: the session is not activated, the
                // receiver is not registered and no notification is shown.
                if (mRemoteControlAudioFocus.requestAudioFocus() == false)
                    return;

                if (mMediaSession != null)
                    mMediaSession.setActive(true);

                try
                {
                    if (m_becomingNoisyReceiver != null)
                        registerReceiver(m_becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                }
                catch (Exception e)
                {

                }

                showNotification(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onPause()
            {
                // The session stays active while paused, so media buttons keep reaching this
                // callback and can resume playback.
                if (mMediaSession != null)
                    mMediaSession.setActive(true);

                try
                {
                    if (m_becomingNoisyReceiver != null)
                        unregisterReceiver(m_becomingNoisyReceiver);
                }
                catch (Exception e)
                {

                }

                showNotification(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop()
            {
                // Stopping releases focus, deactivates the session and marks it STOPPED, which the
                // controller callback turns into a native pause.
                mRemoteControlAudioFocus.abandonAudioFocusRequest();

                if (mMediaSession != null)
                    mMediaSession.setActive(false);

                try
                {
                    if (m_becomingNoisyReceiver != null)
                        unregisterReceiver(m_becomingNoisyReceiver);
                }
                catch (Exception e)
                {

                }

                setMediaSessionPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                stopForeground(true);
            }
        };
    }

    /**
     * Entry point for showing the notification; it is ignored until the service is bound and the
     * session exists, and it activates the session before picking the paused or playing path.
     */
    public void showNotification(final boolean aIsPaused)
    {
        if (mIsServiceBound == false)
            return;

        if (mMediaSession == null)
            return;

        mMediaSession.setActive(true);

        if (aIsPaused == true)
        {
            showNotification(PlaybackStateCompat.STATE_PAUSED);
        }
        else
        {
            showNotification(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Besides removing the notification, this also stops playback through the session onStop.
     */
    public void hideNotification()
    {
        stopForegroundAndRemoveNotification();
    }

    /**
     * The two steps are skipped independently: metadata is skipped for an empty title, and the
     * notification is skipped while notifications are disabled or none has been built.
     */
    public void updateProgramTitle(String aProgramTitle)
    {
        setProgramTitleMetadata(aProgramTitle);
        updateNotificationProgramTitle(aProgramTitle);
    }

    /**
     * Returns null for a null context or session; otherwise it returns a builder whose title,
     * subtitle, description and icon come from the metadata description, while the caller adds the
     * style, small icon and action.
     */
    private static NotificationCompat.Builder buildNotification(Context context, MediaSessionCompat mediaSession)
    {
        if (context == null)
            return null;

        if (mediaSession == null)
            return null;

        MediaControllerCompat controller = mediaSession.getController();
        // Before any metadata has been set, the notification is built without texts.
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        if (mediaMetadata == null)
            mediaMetadata = new MediaMetadataCompat.Builder().build();
        MediaDescriptionCompat description = mediaMetadata.getDescription();

        // Tapping the notification opens MainActivity with a custom action string that the
        // activity can check.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("fromRemoteControlAudioService");

        // FLAG_ONE_SHOT lets the intent fire once, and FLAG_UPDATE_CURRENT replaces the extras of
        // an existing matching intent.
        PendingIntent pendingContentIntent =
                PendingIntent.getActivity(context, 1, intent,
                        addMutableFlagIfNeeded(PendingIntent.FLAG_ONE_SHOT |
                                PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        builder.setContentIntent(pendingContentIntent);
        builder.setContentTitle(description.getTitle());
        builder.setContentText(description.getSubtitle());
        builder.setSubText(description.getDescription());
        builder.setLargeIcon(description.getIconBitmap());
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }

    /**
     * For example, on S and later addMutableFlagIfNeeded(0) returns FLAG_MUTABLE, below S it
     * returns 0 unchanged, and flags that already include FLAG_IMMUTABLE are returned as they are.
     */
    private static int addMutableFlagIfNeeded(int flags) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return flags;
        }
        // A mutable PendingIntent is required on S and later unless immutable is already requested.
        if ((flags & PendingIntent.FLAG_IMMUTABLE) != 0) {
            return flags;
        }
        return flags | PendingIntent.FLAG_MUTABLE;
    }
}
