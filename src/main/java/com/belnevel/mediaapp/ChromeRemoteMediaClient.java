/*
 * Drives video playback on a Cast receiver from an Android activity and reports the results to one
 * registered Callback. Load builds metadata and a load request from a VideoDescription, attaches
 * this object as the status listener of the current cast session's RemoteMediaClient, and reports
 * either success with the stream duration or failure. onStatusUpdated caches the receiver's player
 * state and clears any pending pause. Pause, Play and Stop read that cached state to decide
 * whether to send a command. Every call into the Cast client is posted with runOnUiThread, while
 * the cached state, intention and callback sit behind this object's lock so other threads can read
 * them. Until Load has attached a client, Seek and Play hit a null client and the exception is
 * only printed.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

class ChromeRemoteMediaClient extends RemoteMediaClient.Callback {

    /**
     * The client this object is registered on. It is read and replaced only inside UI-thread
     * tasks, and stays null until a Load finds a cast session.
     */
    private RemoteMediaClient mRemoteMediaClient;
    private Activity mActivity;
    private Callback mCallback;
    /**
     * PAUSED_VIDEO marks a pause request in flight, so repeated Pause calls do nothing until the
     * receiver reports paused or idle, or the pause is refused.
     */
    private Intention mIntention = Intention.UNKNOWN;
    /**
     * Starts as UNKNOWN, so Pause and Stop refuse to act before the receiver has sent any status.
     */
    private int mPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    public ChromeRemoteMediaClient(Activity context) {
        mActivity = context;
    }

    /**
     * The callback may be replaced or cleared at any time. Each report fetches it through
     * getCallback when the report is delivered, so with no callback set the report is simply
     * dropped.
     */
    public synchronized void RegisterCallback(Callback callback) {
        mCallback = callback;
    }

    private synchronized Callback getCallback() {
        return mCallback;
    }

    /**
     * Returns at once, and the outcome arrives later on the callback. The title, subtitle and
     * thumbnail are skipped when empty, but they must not be null: isEmpty would throw, and the
     * catch below reports that as a failed start. The stream is sent as MPEG-2 TS, buffered,
     * autoplaying from startVideoPosition.
     */
    public void Load(final VideoDescription videoDescription) {

        final ChromeRemoteMediaClient self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    if (!videoDescription.title.isEmpty()) {
                        metadata.putString(MediaMetadata.KEY_TITLE, videoDescription.title);
                    }
                    if (!videoDescription.subtitle.isEmpty()) {
                        metadata.putString(MediaMetadata.KEY_SUBTITLE, videoDescription.subtitle);
                    }
                    if (!videoDescription.thumbnailUrl.isEmpty()) {
                        metadata.addImage(new WebImage(Uri.parse(videoDescription.thumbnailUrl)));
                    }
                    MediaInfo loadMediaInfo = new MediaInfo.Builder(videoDescription.videoUrl)
                            .setContentType("video/MP2T").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setMetadata(metadata).build();
                    MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder()
                            .setMediaInfo(loadMediaInfo)
                            .setAutoplay(true).setCurrentTime(videoDescription.startVideoPosition).build();
                    // Throws if there is no current cast session; the exception is caught below
                    // and reported to the callback as a failed start.
                    RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                    // Registers this listener only when the session's client has changed, so the
                    // same client never gets duplicate status callbacks, and the old client lets go.
                    if (remoteMediaClient != mRemoteMediaClient) {
                        if (mRemoteMediaClient != null) {
                            mRemoteMediaClient.unregisterCallback(self);
                        }
                        mRemoteMediaClient = remoteMediaClient;
                        mRemoteMediaClient.registerCallback(self);
                    }
                    mRemoteMediaClient.load(mediaLoadRequestData).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                            Callback callback = getCallback();
                            // A failed result, or an IDLE receiver after the load, counts as
                            // failure.
                            if (!mediaChannelResult.getStatus().isSuccess()
                                    || GetPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                                if (callback != null) {
                                    callback.OnRemoteMediaClientStartVideoFailed();
                                }
                            } else {
                                // Falls back to 0 when the client has no media info or reports the
                                // unknown-duration sentinel, so the callback receives 0 for an
                                // unknown length rather than a negative value.
                                long streamDuration = 0;
                                MediaInfo mediaInfo = mRemoteMediaClient.getMediaInfo();
                                if (mediaInfo != null) {
                                    streamDuration = mRemoteMediaClient.getMediaInfo().getStreamDuration();
                                    if (streamDuration == MediaInfo.UNKNOWN_DURATION) {
                                        streamDuration = 0;
                                    }
                                }
                                if (callback != null) {
                                    callback.OnRemoteMediaClientStartVideoSuccessed(streamDuration);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Callback callback = getCallback();
                    if (callback != null) {
                        callback.OnRemoteMediaClientStartVideoFailed();
                    }
                }
            }
        });
    }

    /**
     * Lets go of the session's client, so that it no longer calls this object or holds its
     * activity.
     */
    public void Destroy() {
        final ChromeRemoteMediaClient self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRemoteMediaClient != null) {
                    mRemoteMediaClient.unregisterCallback(self);
                }
            }
        });
    }

    /**
     * The position goes to MediaSeekOptions, which uses milliseconds. Nothing reports the outcome,
     * and a failure, such as having no client yet, is only printed.
     */
    public void Seek(final long position) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaSeekOptions mediaSeekOptions = new MediaSeekOptions.Builder()
                            .setPosition(position)
                            .build();
                    mRemoteMediaClient.seek(mediaSeekOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized int GetPlayerState() {
        return mPlayerState;
    }

    private synchronized void setPlayerState(int playerState) {
        mPlayerState = playerState;
    }

    private synchronized Intention getIntention() {
        return mIntention;
    }

    private synchronized void setIntention(Intention intention) {
        mIntention = intention;
    }

    /**
     * Returns true only when it posted a pause, which requires the cached state to be PLAYING with
     * no pause pending. Example: two quick calls while playing both see PLAYING; the first sets
     * PAUSED_VIDEO and returns true, and the second sees PAUSED_VIDEO and returns false. The
     * intention is set before posting, so a caller on another thread already sees it.
     */
    public boolean Pause() {
       if (GetPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) {
           return false;
       }
       if (getIntention() == Intention.PAUSED_VIDEO) {
           return false;
       }
       setIntention(Intention.PAUSED_VIDEO);
       mActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               try {
                   mRemoteMediaClient.pause().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                       @Override
                       public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                           // A refused pause is no longer pending.
                           if (!mediaChannelResult.getStatus().isSuccess()) {
                               setIntention(Intention.UNKNOWN);
                           }
                       }
                   });
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
       return true;
    }

    /**
     * Returns false only when the cached state is PLAYING; in every other state, UNKNOWN included,
     * it posts play. A true result means a request was posted, not that playback has started.
     */
    public boolean Play() {
        if (GetPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mRemoteMediaClient.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Refuses when the receiver is idle or has reported nothing yet, because there is no loaded
     * media to stop.
     */
    public boolean Stop() {
        if (GetPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            return false;
        }
        if (GetPlayerState() == MediaStatus.PLAYER_STATE_UNKNOWN) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mRemoteMediaClient.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    // Once the receiver reports the paused or idle state, a pending pause request is settled
    private void switchIntention(int playerState) {
        switch (playerState) {
            case MediaStatus.PLAYER_STATE_PAUSED:
            case MediaStatus.PLAYER_STATE_IDLE:
                setIntention(Intention.UNKNOWN);
                break;
        }
    }

    @Override
    public void onStatusUpdated() {
        // Runs on the UI thread, the same thread on which Load swaps the client. The state is
        // cached before the callback fires, so a callback that calls Pause or Stop sees the new
        // state.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no media status there is nothing to read, so the cached state, the
                    // intention and the callback are all left unchanged.
                    if (mRemoteMediaClient != null && mRemoteMediaClient.getMediaStatus() != null) {
                        int playerState = mRemoteMediaClient.getMediaStatus().getPlayerState();
                        setPlayerState(playerState);
                        switchIntention(playerState);
                            Callback callback = getCallback();
                            if (callback != null) {
                                callback.OnRemoteMediaClientUpdatePlayerState(playerState);
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private enum Intention {
        PLAY_VIDEO,
        PAUSED_VIDEO,
        UNKNOWN;
    }

    /**
     * Player-state updates carry raw MediaStatus PLAYER_STATE_* values. Start failures are
     * reported from Load's catch block as well as from a refused or idle load result.
     */
    public interface Callback  {
        void OnRemoteMediaClientStartVideoFailed();
        void OnRemoteMediaClientStartVideoSuccessed(long streamDuration);
        void OnRemoteMediaClientUpdatePlayerState(int playerState);
    }
}
