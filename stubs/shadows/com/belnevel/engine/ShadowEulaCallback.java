// Part of the native engine stand-in: records each native call of EulaCallback in the engine log.
// Static, so that a callback deserialized from an Intent's Parcel (made without its constructor) records too.
package com.belnevel.engine;

import com.belnevel.mediaapp.EulaCallback;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EulaCallback.class)
public class ShadowEulaCallback {
    @Implementation
    protected static void OnEulaAgree(long cppPointer) {
        EngineLog.record("EulaCallback", "OnEulaAgree", cppPointer);
    }

    @Implementation
    protected static void OnEulaCancel(long cppPointer) {
        EngineLog.record("EulaCallback", "OnEulaCancel", cppPointer);
    }
}
