// Part of the device stand-in: a controller reads the metadata its session last set, and its
// media buttons reach the session's callback.
package com.belnevel.device;

import android.media.MediaMetadata;
import android.content.Intent;
import android.media.session.MediaController;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

@Implements(MediaController.class)
public class ShadowDeviceMediaController extends ShadowMediaController {
    @RealObject private MediaController mController;

    @Override
    @Implementation
    protected MediaMetadata getMetadata() {
        MediaMetadata metadata = ShadowDeviceMediaSession.METADATA.get(mController.getSessionToken());
        return (metadata != null) ? metadata : super.getMetadata();
    }

    /**
     * Forwards every key; Android throws on null and returns false for non-media keys.
     */
    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
        return ShadowDeviceMediaSession.dispatchMediaButton(mController.getSessionToken(),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent));
    }
}
