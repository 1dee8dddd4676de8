// Stand-in for Google Cast's RemoteMediaClient: the receiver's player. Each request changes its
// state at once, tells the callbacks, and answers success through a real PendingResult.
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

public class RemoteMediaClient {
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

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /** Null while no media is loaded. */
    public MediaStatus getMediaStatus() {
        return (mMediaInfo == null) ? null : new MediaStatus(mPlayerState, mPosition);
    }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        mMediaInfo = request.getMediaInfo();
        mPosition = request.getCurrentTime();
        return update(request.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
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

    private PendingResult<MediaChannelResult> update(int playerState) {
        if (mMediaInfo != null)
            mPlayerState = playerState;
        for (Callback callback : new ArrayList<>(mCallbacks))
            callback.onStatusUpdated();
        MediaChannelResult result = () -> (mMediaInfo != null) ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        return PendingResults.immediatePendingResult(result);
    }
}
