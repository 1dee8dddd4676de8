// Part of the native engine stand-in: records each native call of MediaAppApplication in the engine log.
package com.belnevel.engine;

import android.content.res.AssetManager;
import com.belnevel.mediaapp.MediaAppApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Each call is only logged; no native code runs.
 */
@Implements(MediaAppApplication.class)
public class ShadowMediaAppApplication extends ShadowApplication {
    @Implementation
    protected void NativeOnCreate(int screenWidth, int screenHeight, String packageId, String buildDisplay, AssetManager assetManager, boolean hasWidevine) {
        EngineLog.record("MediaAppApplication", "NativeOnCreate", screenWidth, screenHeight, packageId, buildDisplay, hasWidevine);
        EngineLog.engineThreadExpected();
    }

    @Implementation
    protected void NativeEngineThreadFunc() {
        EngineLog.record("MediaAppApplication", "NativeEngineThreadFunc");
        EngineLog.engineThreadCalledIn();
    }

    @Implementation
    protected void NativeOnTrimMemory(String packageId) {
        EngineLog.record("MediaAppApplication", "NativeOnTrimMemory", packageId);
    }
}
