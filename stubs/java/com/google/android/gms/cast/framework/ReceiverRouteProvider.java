// Part of the Google Cast stand-in: the one receiver device, published to the real androidx
// MediaRouter as a remote-playback route whose extras carry its CastDevice.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

class ReceiverRouteProvider extends MediaRouteProvider {
    static final int VOLUME_MAX = 20;
    static final String ROUTE_ID = "cast-receiver";

    private final SessionManager mSessionManager;
    private int mVolume = VOLUME_MAX / 2;

    ReceiverRouteProvider(Context context, SessionManager sessionManager) {
        super(context);
        mSessionManager = sessionManager;
        publish();
    }

    void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(VOLUME_MAX, volume));
        publish();
    }

    private void publish() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, "Living Room TV")
                .setDescription("Cast receiver")
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                .setVolumeMax(VOLUME_MAX)
                .setVolume(mVolume)
                .setExtras(new CastDevice("receiver-1", "Living Room TV", "Receiver", "1.0").putInto(new Bundle()))
                .setConnectionState(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                .setEnabled(true)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (!ROUTE_ID.equals(routeId))
            return null;
        return new RouteController() {
            @Override
            public void onSelect() {
                mSessionManager.startSession(ReceiverRouteProvider.this);
            }

            @Override
            public void onUnselect(int reason) {
                mSessionManager.endSession();
            }

            @Override
            public void onSetVolume(int volume) {
                setVolume(volume);
            }
        };
    }
}
