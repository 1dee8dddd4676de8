// Part of the native engine stand-in: records each native call of VideoPlayerWithSurface in the engine log.
package com.belnevel.engine;

import com.belnevel.symphony.VideoPlayerWithSurface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback is only logged; the native code never runs.
 */
@Implements(VideoPlayerWithSurface.class)
public class ShadowVideoPlayerWithSurface {
    @Implementation
    protected void OnBufferChanged(long aCppPointer) {
        EngineLog.record("VideoPlayerWithSurface", "OnBufferChanged", aCppPointer);
    }

    @Implementation
    protected void OnPrepared(long aCppPointer) {
        EngineLog.record("VideoPlayerWithSurface", "OnPrepared", aCppPointer);
    }

    @Implementation
    protected void OnError(long aCppPointer, int arg1, int arg2) {
        EngineLog.record("VideoPlayerWithSurface", "OnError", aCppPointer, arg1, arg2);
    }

    @Implementation
    protected void OnCompletion(long aCppPointer) {
        EngineLog.record("VideoPlayerWithSurface", "OnCompletion", aCppPointer);
    }

    @Implementation
    protected void OnMediaPlayerReleased(long aCppPointer) {
        EngineLog.record("VideoPlayerWithSurface", "OnMediaPlayerReleased", aCppPointer);
    }

    @Implementation
    protected void OnSeekComplete(long aCppPointer) {
        EngineLog.record("VideoPlayerWithSurface", "OnSeekComplete", aCppPointer);
    }

    @Implementation
    protected void OnVideoSizeChanged(long aCppPointer, int width, int height) {
        EngineLog.record("VideoPlayerWithSurface", "OnVideoSizeChanged", aCppPointer, width, height);
    }
}
