// Part of the native engine stand-in: records each native call of InAppStore in the engine log.
package com.belnevel.engine;

import com.belnevel.symphony.InAppStore;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppStore.class)
public class ShadowInAppStore {
    @Implementation
    protected void OnNativeResultFailed(long cppPointer, int errorCode, String descr) {
        EngineLog.record("InAppStore", "OnNativeResultFailed", cppPointer, errorCode, descr);
    }

    @Implementation
    protected void OnNativePurchasesUpdated(long cppPointer, ArrayList<String> purchasesJsonString, ArrayList<String> purchasedJsonString) {
        EngineLog.record("InAppStore", "OnNativePurchasesUpdated", cppPointer, purchasesJsonString, purchasedJsonString);
    }

    @Implementation
    protected void OnNativeClientConnected(long cppPointer) {
        EngineLog.record("InAppStore", "OnNativeClientConnected", cppPointer);
    }

    @Implementation
    protected void OnNativeProductInfoFetchingFinished(long cppPointer, ArrayList<String> skudIds, ArrayList<String> infoStrings) {
        EngineLog.record("InAppStore", "OnNativeProductInfoFetchingFinished", cppPointer, skudIds, infoStrings);
    }

    @Implementation
    protected void OnNativeProductInfoFetchingError(long cppPointer, String descr) {
        EngineLog.record("InAppStore", "OnNativeProductInfoFetchingError", cppPointer, descr);
    }

    @Implementation
    protected void OnNativePurchaseHistoryResponse(long cppPointer, List<String> arrHistoryJson) {
        EngineLog.record("InAppStore", "OnNativePurchaseHistoryResponse", cppPointer, arrHistoryJson);
    }
}
