// Part of the native engine stand-in: records each native call of VideoPlayerWithExoPlayer in the engine log.
package com.belnevel.engine;

import com.belnevel.mediaapp.VideoPlayerWithExoPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback is only logged; the native code never runs.
 */
@Implements(VideoPlayerWithExoPlayer.class)
public class ShadowVideoPlayerWithExoPlayer {
    @Implementation
    protected void OnPrepared(long aCppPointer) {
        EngineLog.record("VideoPlayerWithExoPlayer", "OnPrepared", aCppPointer);
    }

    @Implementation
    protected void OnError(long aCppPointer, int aWhat, int aExtra) {
        EngineLog.record("VideoPlayerWithExoPlayer", "OnError", aCppPointer, aWhat, aExtra);
    }

    @Implementation
    protected void OnCompletion(long aCppPointer) {
        EngineLog.record("VideoPlayerWithExoPlayer", "OnCompletion", aCppPointer);
    }

    @Implementation
    protected void OnSeekComplete(long aCppPointer) {
        EngineLog.record("VideoPlayerWithExoPlayer", "OnSeekComplete", aCppPointer);
    }

    @Implementation
    protected void OnVideoSizeChanged(long aCppPointer, int aWidth, int aHeight) {
        EngineLog.record("VideoPlayerWithExoPlayer", "OnVideoSizeChanged", aCppPointer, aWidth, aHeight);
    }

    @Implementation
    protected void OnBufferChanged(long aCppPointer) {
        EngineLog.record("VideoPlayerWithExoPlayer", "OnBufferChanged", aCppPointer);
    }

    @Implementation
    protected void OnMediaPlayerReleased(long aCppPointer) {
        EngineLog.record("VideoPlayerWithExoPlayer", "OnMediaPlayerReleased", aCppPointer);
    }
}
