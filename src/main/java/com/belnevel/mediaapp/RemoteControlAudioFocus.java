/*
 * Requests and abandons audio focus for media playback, and turns focus changes into media-session
 * commands. Any loss calls onPause; a later gain calls onPlay only if the state last given to
 * setPlaybackState was playing at the moment of loss. Two flags shared by these methods track
 * whether focus is marked as requested and whether playback should resume. On Android O and later
 * it uses the AudioFocusRequest built in the constructor, on older versions the stream-based
 * calls.
 */
package com.belnevel.mediaapp;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

class RemoteControlAudioFocus implements AudioManager.OnAudioFocusChangeListener  {

    private AudioManager mAudioManager;
    private AudioFocusRequest mAudioFocusRequest;
    /**
     * Set on each focus loss from the current playback state. While true, a gain calls onPlay, and
     * abandonAudioFocusRequest still runs after the loss has cleared mAudioFocusRequested.
     */
    private boolean mIsPlayBeforeLostFocus = false;
    private MediaSessionCompat.Callback mMediaSessionCallback;
    private boolean mAudioFocusRequested = false;
    /**
     * Starts as STATE_NONE, so a loss before any setPlaybackState call is recorded as not playing.
     */
    private int mPlaybackState = PlaybackStateCompat.STATE_NONE;

    RemoteControlAudioFocus(Context context, MediaSessionCompat.Callback callback ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // Delayed gain is turned off, so a request can't come back as delayed. With
            // pause-when-ducked set, the system does not duck this app: a ducking loss arrives
            // and is handled as a pause.
            mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(this)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(playbackAttributes)
                    .build();
        }

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaSessionCallback =  callback;
    }

    public void setPlaybackState(int state) {
        mPlaybackState = state;
    }

    public boolean requestAudioFocus() {
        // The flag is set before the system is asked, so until abandonAudioFocusRequest or a focus
        // loss clears it, later calls return true without asking again.
        if( mAudioFocusRequested ) {
            return true;
        }

        mAudioFocusRequested = true;

        if (mAudioManager == null) {
            return false;
        }

        // Stays FAILED if the call throws, so an exception ends in a false result.
        int requestResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestResult = mAudioManager.requestAudioFocus(mAudioFocusRequest);
            } else {
                // Below O, mAudioFocusRequest is null, so the legacy call with this listener and
                // the music stream is used.
                requestResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC
                        , AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
        }

        if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return  true;
        } else {
            return false;
        }
    }

    public void abandonAudioFocusRequest() {
        // Focus is abandoned only when it was requested, or when a transient loss left the request
        // waiting for focus to come back; repeated calls do nothing.
        if( !mAudioFocusRequested && !mIsPlayBeforeLostFocus ) {
            return;
        }

        mAudioFocusRequested = false;
        mIsPlayBeforeLostFocus = false;

        if (mAudioManager == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
            } else {
                mAudioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if(mMediaSessionCallback == null ){
            return;
        }

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Example: with state PLAYING, a transient loss sets the resume flag, clears the
            // request mark and pauses, and the next GAIN calls onPlay. With state PAUSED the flag
            // is false and the gain does nothing.
            mIsPlayBeforeLostFocus = (mPlaybackState == PlaybackStateCompat.STATE_PLAYING);
            mAudioFocusRequested = false;
            mMediaSessionCallback.onPause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && mIsPlayBeforeLostFocus) {
            mMediaSessionCallback.onPlay();
        }
    }
}
