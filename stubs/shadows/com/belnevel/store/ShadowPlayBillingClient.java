// Part of the Google Play billing stand-in: a shadow of the real library's BillingClient.Builder
// whose build() connects the app to PlayStoreClient instead of the Play Store app.
package com.belnevel.store;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

@Implements(className = "com.android.billingclient.api.BillingClient$Builder")
public class ShadowPlayBillingClient {
    @RealObject private Object mBuilder;

    @Implementation
    protected BillingClient build() throws IllegalAccessException {
        // A null listener passes through here, while the library's build() throws.
        for (Field field : mBuilder.getClass().getDeclaredFields()) {
            if (field.getType() == PurchasesUpdatedListener.class) {
                field.setAccessible(true);
                return new PlayStoreClient((PurchasesUpdatedListener)field.get(mBuilder));
            }
        }
        throw new IllegalStateException("The builder holds no purchases listener");
    }
}
