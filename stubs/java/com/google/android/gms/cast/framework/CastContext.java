// Stand-in for Google Cast's CastContext (Google Play services and a receiver device are not
// here): the first getSharedInstance(Context) publishes one receiver device to MediaRouter.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

public class CastContext {
    private static CastContext mSharedInstance;

    private final SessionManager mSessionManager = new SessionManager();

    private CastContext(Context context) {
        MediaRouter.getInstance(context).addProvider(new ReceiverRouteProvider(context, mSessionManager));
    }

    /** Must first be called on the main thread, as MediaRouter is. */
    public static synchronized CastContext getSharedInstance(Context context) {
        // No manifest OptionsProvider is needed here; Google Cast's throws without one.
        if (mSharedInstance == null)
            mSharedInstance = new CastContext(context.getApplicationContext());
        return mSharedInstance;
    }

    /** The instance made by getSharedInstance(Context), or null before it. */
    public static synchronized CastContext getSharedInstance() {
        return mSharedInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
