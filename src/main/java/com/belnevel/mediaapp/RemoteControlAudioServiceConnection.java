/*
 * Binds MainActivity to the service and relays connection events in both directions. On connect it
 * takes the instance from the binder, runs its setup with the activity as context and then
 * notifies native code; on disconnect it notifies native code first and then detaches the
 * service's controller.
 */
package com.belnevel.mediaapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteControlAudioServiceConnection implements ServiceConnection
{
    private MainActivity mMainActivity = null;
    private RemoteControlAudioService mRemoteControlAudioService = null;

    RemoteControlAudioServiceConnection(MainActivity aMainActivity)
    {
        mMainActivity = aMainActivity;
    }

    /**
     * BIND_AUTO_CREATE creates the service when needed; any exception is swallowed, so a failed
     * bind does nothing.
     */
    void startConnection()
    {
        if (mMainActivity != null)
        {
            try
            {
                mMainActivity.bindService(new Intent(mMainActivity,
                                RemoteControlAudioService.class),
                        this,
                        Context.BIND_AUTO_CREATE);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Meant to follow a successful startConnection, because unbindService throws if this
     * connection is not bound.
     */
    void endConnection()
    {
        if (mMainActivity != null)
        {
            mMainActivity.unbindService(this);
        }
    }

    /**
     * Null until the service connects; it is not cleared on disconnect.
     */
    RemoteControlAudioService getRemoteControlAudioService()
    {
        return mRemoteControlAudioService;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // This cast holds only for in-process binding, where the binder is this service's own
        // RemoteControlAudioServiceBinder.
        RemoteControlAudioService.RemoteControlAudioServiceBinder binder =
                (RemoteControlAudioService.RemoteControlAudioServiceBinder)service;

        mRemoteControlAudioService = binder.getService();

        if (mRemoteControlAudioService != null)
        {
            mRemoteControlAudioService.onServiceConnected(mMainActivity);
        }

        if (mMainActivity != null)
        {
            mMainActivity.NativeOnConnectRemoteControlAudioService();
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        if (mMainActivity != null)
        {
            mMainActivity.NativeOnDisconnectRemoteControlAudioService();
        }

        if (mRemoteControlAudioService != null)
        {
            mRemoteControlAudioService.onServiceDisconnected();
        }
    }
}
