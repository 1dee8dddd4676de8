// Part of the native engine stand-in: records each native call of RemoteControlAudioService in the engine log.
package com.belnevel.engine;

import com.belnevel.mediaapp.RemoteControlAudioService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Calls are only logged; the native code never runs.
 */
@Implements(RemoteControlAudioService.class)
public class ShadowRemoteControlAudioService extends ShadowService {
    @Implementation
    protected void NativePlayVideo(long aCppPointer) {
        EngineLog.record("RemoteControlAudioService", "NativePlayVideo", aCppPointer);
    }

    @Implementation
    protected void NativePauseVideo(long aCppPointer) {
        EngineLog.record("RemoteControlAudioService", "NativePauseVideo", aCppPointer);
    }
}
