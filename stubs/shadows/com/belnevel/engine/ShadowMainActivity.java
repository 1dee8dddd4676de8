// Part of the native engine stand-in: records each native call of MainActivity in the engine log.
package com.belnevel.engine;

import com.belnevel.mediaapp.MainActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Logs only; the native code is never entered.
 */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
    @Implementation
    protected void NativeOnConnectRemoteControlAudioService() {
        EngineLog.record("MainActivity", "NativeOnConnectRemoteControlAudioService");
    }

    @Implementation
    protected void NativeOnDisconnectRemoteControlAudioService() {
        EngineLog.record("MainActivity", "NativeOnDisconnectRemoteControlAudioService");
    }
}
