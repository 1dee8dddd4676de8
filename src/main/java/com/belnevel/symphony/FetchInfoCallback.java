/*
 * Reports a product-details fetch to the engine object at cppPointer: SKU ids with their details,
 * or an error code and message.
 */
package com.belnevel.symphony;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

interface FetchInfoCallback
{
    void OnSuccess(long cppPointer, List<String> skuIds, List<SkuDetails> skuDetails);
    void OnError(long cppPointer, int responseCode, String debugMessage);
}
