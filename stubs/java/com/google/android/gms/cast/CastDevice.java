// Stand-in for Google Cast's CastDevice (the Cast SDK runs only inside Google Play services):
// a receiver device as a MediaRouter route carries it in its extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;
    private final String mFriendlyName;
    private final String mModelName;
    private final String mDeviceVersion;

    public CastDevice(String deviceId, String friendlyName, String modelName, String deviceVersion) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
        mModelName = modelName;
        mDeviceVersion = deviceVersion;
    }

    /** The device a route's extras carry, or null when they carry none. */
    public static CastDevice getFromBundle(Bundle extras) {
        Bundle device = (extras == null) ? null : extras.getBundle(EXTRA_CAST_DEVICE);
        if (device == null)
            return null;
        return new CastDevice(device.getString("id"), device.getString("name"),
                device.getString("model"), device.getString("version"));
    }

    public Bundle putInto(Bundle extras) {
        Bundle device = new Bundle();
        device.putString("id", mDeviceId);
        device.putString("name", mFriendlyName);
        device.putString("model", mModelName);
        device.putString("version", mDeviceVersion);
        extras.putBundle(EXTRA_CAST_DEVICE, device);
        return extras;
    }

    public String getDeviceId() { return mDeviceId; }
    public String getFriendlyName() { return mFriendlyName; }
    public String getModelName() { return mModelName; }
    public String getDeviceVersion() { return mDeviceVersion; }
}
