// Part of the device stand-in: whether the device's DRM supports a scheme is its own answer, set by
// the caller; Robolectric's platform has no DRM plug-ins.
package com.belnevel.device;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowDeviceMediaDrm {
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static boolean mWidevine = false;

    public static void setWidevineSupported(boolean supported) {
        mWidevine = supported;
    }

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return mWidevine && WIDEVINE.equals(uuid);
    }
}
