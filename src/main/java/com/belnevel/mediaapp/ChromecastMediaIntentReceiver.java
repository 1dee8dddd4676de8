/*
 * Broadcasts from the Cast notification reach onReceive, which reads the router stored by
 * SetRouter and forwards the matching action to the engine through the router's native hooks. Each
 * forwarded call passes the router's engine pointer and its current session id. The router is held
 * in a static field, so at most one router receives the actions at a time.
 */
package com.belnevel.mediaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Cast notification's toggle-playback and stop-casting actions and hands them to the
 * router that is set; with no router they are dropped.
 */
public class ChromecastMediaIntentReceiver extends BroadcastReceiver
{
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";

    /**
     * Static, so any receiver instance can find it; it is read and written only through the two
     * synchronized static methods, which share the class lock.
     */
    private static ChromecastRouter mRouter = null;

    public static synchronized void SetRouter(ChromecastRouter router)
    {
        mRouter = router;
    }

    private static synchronized ChromecastRouter getRouter()
    {
        return mRouter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Read once into a local so the null check and the forwarded call use the same router even
        // if SetRouter runs in between.
        ChromecastRouter router = getRouter();
        if (router == null)
            return;
        // Any other action, including a null action, matches neither constant and is ignored.
        if (ACTION_TOGGLE_PLAYBACK.equals(intent.getAction()))
            router.OnNativeActionTogglePlayback(router.GetCppPointer(), router.getSessionId());
        else if (ACTION_STOP_CASTING.equals(intent.getAction()))
            router.OnNativeActionStopCasting(router.GetCppPointer(), router.getSessionId());
    }
}
