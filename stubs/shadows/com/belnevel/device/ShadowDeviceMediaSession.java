// Part of the device stand-in: the platform's media session service hands a session's metadata to
// the controllers of that session, and their media buttons to its callback, which Robolectric's own
// shadows leave to the test.
package com.belnevel.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

@Implements(MediaSession.class)
public class ShadowDeviceMediaSession extends ShadowMediaSession {
    static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();

    static final Map<MediaSession.Token, MediaSession> SESSIONS = new HashMap<>();

    @RealObject private MediaSession mSession;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        reflector(SessionReflector.class, mSession).setCallback(callback, handler);
        SESSIONS.put(mSession.getSessionToken(), mSession);
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        void dispatchMediaButton(MediaSessionManager.RemoteUserInfo caller, Intent mediaButtonIntent);
    }

    /** A controller's media button, delivered to the session as the platform does. */
    static boolean dispatchMediaButton(MediaSession.Token token, Intent mediaButtonIntent) {
        MediaSession session = SESSIONS.get(token);
        if (session == null)
            return false;
        reflector(SessionReflector.class, session).dispatchMediaButton(
                new MediaSessionManager.RemoteUserInfo("android", Process.myPid(), Process.myUid()), mediaButtonIntent);
        return true;
    }

    /**
     * Keeps the given object as is; Android's setMetadata stores a copy with bitmaps scaled to the
     * session's limit.
     */
    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        METADATA.put(mSession.getSessionToken(), metadata);
    }
}
