// Stand-in for Google Cast's CastSession: the session's media client and the device volume.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final ReceiverRouteProvider mReceiver;
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId, ReceiverRouteProvider receiver) {
        super(sessionId);
        mReceiver = receiver;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    /** Sets the receiver's volume, 0 to 1; its route reports the new volume. */
    public void setVolume(double volume) {
        mReceiver.setVolume((int)Math.round(volume * ReceiverRouteProvider.VOLUME_MAX));
    }
}
