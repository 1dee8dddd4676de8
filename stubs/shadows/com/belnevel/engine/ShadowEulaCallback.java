// Part of the native engine stand-in: records each native call of EulaCallback in the engine log.
package com.belnevel.engine;

import com.belnevel.mediaapp.EulaCallback;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EulaCallback.class)
public class ShadowEulaCallback {
    @Implementation
    protected void OnEulaAgree(long cppPointer) {
        EngineLog.record("EulaCallback", "OnEulaAgree", cppPointer);
    }

    @Implementation
    protected void OnEulaCancel(long cppPointer) {
        EngineLog.record("EulaCallback", "OnEulaCancel", cppPointer);
    }
}
