// Stand-in for Google Cast's RemoteMediaClient: the receiver's player. Each request it takes
// changes its state at once and tells the callbacks; the answer comes through a real PendingResult.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * No main-thread check here; Google Cast's request methods throw IllegalStateException off the
 * main thread.
 */
public class RemoteMediaClient {
    /**
     * Only onStatusUpdated; Google Cast's Callback also has onMetadataUpdated and others, never
     * called here.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {}
    }

    public interface MediaChannelResult extends Result {}

    private final List<Callback> mCallbacks = new ArrayList<>();
    private MediaInfo mMediaInfo;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private long mPosition;

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /** Null while no media is loaded. */
    public MediaStatus getMediaStatus() {
        return (mMediaInfo == null) ? null : new MediaStatus(mPlayerState, mPosition);
    }

    /** The receiver fetches media over HTTP; it can't load any other address and changes nothing. */
    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        String contentId = request.getMediaInfo().getContentId();
        if (!contentId.startsWith("http://") && !contentId.startsWith("https://"))
            return answer(false);
        mMediaInfo = request.getMediaInfo();
        mPosition = request.getCurrentTime();
        mPlayerState = request.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        return update(mPlayerState);
    }

    public PendingResult<MediaChannelResult> play() {
        return update(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public PendingResult<MediaChannelResult> pause() {
        return update(MediaStatus.PLAYER_STATE_PAUSED);
    }

    public PendingResult<MediaChannelResult> stop() {
        return update(MediaStatus.PLAYER_STATE_IDLE);
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        mPosition = options.getPosition();
        return update(mPlayerState);
    }

    /** With no media loaded, or after a stop, there is no media session to take the request. */
    private PendingResult<MediaChannelResult> update(int playerState) {
        if (mMediaInfo == null || mPlayerState == MediaStatus.PLAYER_STATE_IDLE)
            return answer(false);
        mPlayerState = playerState;
        for (Callback callback : new ArrayList<>(mCallbacks))
            callback.onStatusUpdated();
        return answer(true);
    }

    private static PendingResult<MediaChannelResult> answer(boolean success) {
        MediaChannelResult result = () -> success ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        return PendingResults.immediatePendingResult(result);
    }
}
