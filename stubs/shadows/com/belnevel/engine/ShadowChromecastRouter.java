// Part of the native engine stand-in: records each native call of ChromecastRouter in the engine log.
package com.belnevel.engine;

import com.belnevel.mediaapp.ChromecastRouter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChromecastRouter.class)
public class ShadowChromecastRouter {
    @Implementation
    protected void OnActiveSessionInvalidated(long cppPointer, String castDeviceId) {
        EngineLog.record("ChromecastRouter", "OnActiveSessionInvalidated", cppPointer, castDeviceId);
    }

    @Implementation
    protected void OnResumeSessionCompleted(long cppPointer, String sessionId, String sessionDeviceId, boolean isFinished) {
        EngineLog.record("ChromecastRouter", "OnResumeSessionCompleted", cppPointer, sessionId, sessionDeviceId, isFinished);
    }

    @Implementation
    protected void OnRouteAdded(long cppPointer, String castDeviceId, String deviceName, String modelName, String uniqueIdentifier, String description, int deviceType, boolean isMediaRoutingSelected, boolean isMediaRoutingSupported) {
        EngineLog.record("ChromecastRouter", "OnRouteAdded", cppPointer, castDeviceId, deviceName, modelName, uniqueIdentifier, description, deviceType, isMediaRoutingSelected, isMediaRoutingSupported);
    }

    @Implementation
    protected void OnRouteChanged(long cppPointer, String castDeviceId, String description, int type) {
        EngineLog.record("ChromecastRouter", "OnRouteChanged", cppPointer, castDeviceId, description, type);
    }

    @Implementation
    protected void OnRouteRemoved(long cppPointer, String castDeviceId) {
        EngineLog.record("ChromecastRouter", "OnRouteRemoved", cppPointer, castDeviceId);
    }

    @Implementation
    protected void OnStartVideoFailed(long cppPointer, String castDeviceId) {
        EngineLog.record("ChromecastRouter", "OnStartVideoFailed", cppPointer, castDeviceId);
    }

    @Implementation
    protected void OnStartVideoSuccessed(long cppPointer, String castDeviceId, String sessionId, long videoLength) {
        EngineLog.record("ChromecastRouter", "OnStartVideoSuccessed", cppPointer, castDeviceId, sessionId, videoLength);
    }

    @Implementation
    protected void OnVideoPlayerStateUpdated(long cppPointer, String castDeviceId, int playerState) {
        EngineLog.record("ChromecastRouter", "OnVideoPlayerStateUpdated", cppPointer, castDeviceId, playerState);
    }

    @Implementation
    protected void OnNativeActionTogglePlayback(long cppPointer, String sessionId) {
        EngineLog.record("ChromecastRouter", "OnNativeActionTogglePlayback", cppPointer, sessionId);
    }

    @Implementation
    protected void OnNativeActionStopCasting(long cppPointer, String sessionId) {
        EngineLog.record("ChromecastRouter", "OnNativeActionStopCasting", cppPointer, sessionId);
    }
}
