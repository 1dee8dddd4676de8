package com.belnevel.mediaapp;

import android.os.Bundle;

import com.belnevel.symphony.SymphonyActivity;
import com.google.android.gms.cast.framework.CastContext;

/**
 * The launcher activity. It sets up the Cast context that ChromecastRouter reads later, binds the
 * audio service for the engine, and looks up the texts the engine asks for by key.
 */
public class MainActivity extends SymphonyActivity
{
    private RemoteControlAudioServiceConnection mRemoteControlAudioServiceConnection = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the first call with a context creates the shared instance; later callers can use
        // the no-argument form.
        CastContext.getSharedInstance(this);
        mRemoteControlAudioServiceConnection = new RemoteControlAudioServiceConnection(this);
        mRemoteControlAudioServiceConnection.startConnection();
    }

    @Override
    protected void onDestroy()
    {
        mRemoteControlAudioServiceConnection.endConnection();
        super.onDestroy();
    }

    public RemoteControlAudioService getRemoteControlAudioService()
    {
        return mRemoteControlAudioServiceConnection.getRemoteControlAudioService();
    }

    /**
     * The string resource named by key, or the key itself when the app has no such string.
     */
    public String getLocalizedString(String key)
    {
        // Looked up by name at run time, so a string is found only when its resource name equals
        // the key exactly.
        int resId = getResources().getIdentifier(key, "string", getPackageName());
        return (resId != 0) ? getString(resId) : key;
    }

    public native void NativeOnConnectRemoteControlAudioService();
    public native void NativeOnDisconnectRemoteControlAudioService();
}
