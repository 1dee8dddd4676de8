/*
 * Connects the Google Play Billing client to native code. Each operation starts an asynchronous
 * billing call, and its callback sends the result to a native method as JSON strings, together
 * with mCppPointer. create must run before the query, buy and acknowledge methods. setCppPointer
 * must be called before results are expected, because every native callback receives that pointer.
 * Product lookups try subscriptions first and then one-time products, and purchase queries are
 * issued once per product type and merged into one native update.
 */
package com.belnevel.symphony;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance is the listener for every billing callback except product-detail lookups, so
 * responses from different requests all arrive in the methods at the end of this class.
 */
public class InAppStore implements
        PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, PurchasesResponseListener,
        BillingClientStateListener,
        ConsumeResponseListener,
        PurchaseHistoryResponseListener {

    // ----------------------------------------------------------------
    // Constants
    private static final String[] SKU_TYPES = {BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP};

    // ----------------------------------------------------------------
    // Member Variables
    private SymphonyActivity mActivity = null;
    /**
     * Null until create runs and again after destroy, so the methods that use it directly need
     * create to have run first.
     */
    private BillingClient mBillingClient = null;
    /**
     * This handle is passed back in every native callback and stays 0 until setCppPointer is
     * called.
     */
    private long mCppPointer = 0;

    // Покупки запрашиваются асинхронно по каждому типу. Результаты копятся здесь,
    // пока не придут ответы по всем типам, и только потом передаются дальше одним списком.
    private QueryPurchases mQueryPurchases = new QueryPurchases();

    // ----------------------------------------------------------------
    // C++ links
    private native void OnNativeResultFailed               (long cppPointer, int errorCode, java.lang.String descr);
    /**
     * The first list holds the JSON of every purchase reported, and the second holds only those in
     * the PURCHASED state.
     */
    private native void OnNativePurchasesUpdated           (long cppPointer, ArrayList<String> purchasesJsonString, ArrayList<String> purchasedJsonString);
    private native void OnNativeClientConnected            (long cppPointer);
    /**
     * Receives the requested ids as given and one JSON string per product found, so the two lists
     * can differ in length.
     */
    private native void OnNativeProductInfoFetchingFinished(long cppPointer, ArrayList<String> skudIds, ArrayList<String> infoStrings);
    private native void OnNativeProductInfoFetchingError   (long cppPointer, java.lang.String descr);
    private native void OnNativePurchaseHistoryResponse    (long cppPointer, List<String> arrHistoryJson);


    // ----------------------------------------------------------------
    // Constructor
    public InAppStore(SymphonyActivity activity) {
        mActivity = activity;
        activity.SetInAppStore(this);
    }

    public void setCppPointer(long cppPointer) {
        mCppPointer = cppPointer;
    }

    // ----------------------------------------------------------------
    // Java-port implementation

    public void queryPurchasesAsync() {
        try {
            if (mBillingClient != null) {
                // There is one query per type, and the responses are merged in
                // onQueryPurchasesResponse, so the number of calls here must equal
                // SKU_TYPES.length. With no client, nothing is queried and no update reaches
                // native code.
                for (String skuType : SKU_TYPES) {
                    mBillingClient.queryPurchasesAsync(skuType, this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void create() {
        // Ends any earlier client first, so only one connection and one set of listeners is live.
        destroy();
        try {
            // Нужно передать listener, обрабатывающий изменения покупок
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
            // Setup finishes asynchronously, and its result arrives in onBillingSetupFinished.
            mBillingClient.startConnection(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void connect() {
        try {
            if (mBillingClient != null) {
                int state = mBillingClient.getConnectionState();
                // Only a fully disconnected client is restarted, so a connection that is still
                // being set up is not started twice.
                if (state == BillingClient.ConnectionState.DISCONNECTED) {
                    mBillingClient.startConnection(this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isStoreEnabled() {
        // A store that cannot sell subscriptions counts as disabled, even when it is connected.
        BillingResult errorResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        final int errorCode = errorResult.getResponseCode();
        if (errorCode != BillingClient.BillingResponseCode.OK) {
            return false;
        }

        return getIsBillingClientConnected();
    }

    public void fetchProductInfo(List<String> skuIds) {
        // A fresh mutable copy of the type list is passed because the lookup removes types from it
        // as it goes.
        findProductInfoBySkuType(skuIds, new ArrayList<>(Arrays.asList(SKU_TYPES)), new FetchInfoCallback() {
            public void OnSuccess(long cppPointer, List<String> skudIds, List<SkuDetails> skuDetails) {
                ArrayList<String> infoStrings = new ArrayList<>();
                for (SkuDetails sdetail : skuDetails) {
                    infoStrings.add(sdetail.getOriginalJson());
                }
                OnNativeProductInfoFetchingFinished(mCppPointer, new ArrayList<>(skudIds), infoStrings);
            }

            public void OnError(long cppPointer, int responseCode, String debugMessage) {
                // The response code is dropped, so native code gets only the debug message.
                OnNativeProductInfoFetchingError(cppPointer, debugMessage);
            }
        });
    }

    /**
     * Queries details for all ids under the first type in skuTypes. If the result is OK but empty,
     * it removes that type and recurses with the next one. Example: with [SUBS, INAPP] and ids of
     * one-time products, the SUBS query returns nothing, SUBS is removed, and the INAPP query
     * supplies the details. If every type comes back empty, OnSuccess gets an empty list, and a
     * non-OK response at any step ends the chain with OnError.
     */
    private void findProductInfoBySkuType(final List<String> skuIds, final ArrayList<String> skuTypes, final FetchInfoCallback fetchInfoCallback) {
        // An empty type list produces no callback at all.
        if (skuTypes.isEmpty())
            return;

        try {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuIds)
                    .setType(skuTypes.get(0))
                    .build();

            mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                    try {
                        final int responseCode = billingResult.getResponseCode();
                        // A failure stops the chain at once, and later types are not tried.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            if (fetchInfoCallback != null)
                                fetchInfoCallback.OnError(mCppPointer, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            return;
                        }
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // по текущему типу ничего не нашлось - пробуем следующий
                            if (skuDetails.isEmpty()) {
                                skuTypes.remove(0);
                                if (!skuTypes.isEmpty()) {
                                    findProductInfoBySkuType(skuIds, skuTypes, fetchInfoCallback);
                                    return;
                                }
                            }
                        }

                        // Only the details from one type are reported, so ids of different types
                        // are never combined into one result.
                        ArrayList<SkuDetails> outSkudDetails = new ArrayList<>(skuDetails);
                        if (fetchInfoCallback != null)
                            fetchInfoCallback.OnSuccess(mCppPointer, skuIds, outSkudDetails);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void queryPurchaseHistoryAsync() {
        // Only subscription history is requested, and the results arrive in
        // onPurchaseHistoryResponse.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);
    }

    public void startBuy(final String skuDetailJson, final String subs_old_purchase, final String replacementMode) {
        // The billing flow is launched on the activity's UI thread, and the purchase outcome
        // arrives later in onPurchasesUpdated.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

                    // A subscription replacement needs both an old purchase token and a mode;
                    // without both, the request is a plain purchase.
                    if (!subs_old_purchase.isEmpty() && !replacementMode.isEmpty()) {
                        // A mode string not listed below leaves mode at 0.
                        int mode = 0;
                        if (replacementMode.equals("IMMEDIATE_WITH_TIME_PRORATION")) {
                            mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION;
                        } else if (replacementMode.equals("IMMEDIATE_AND_CHARGE_PRORATED_PRICE")) {
                            mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE;
                        } else if (replacementMode.equals("IMMEDIATE_WITHOUT_PRORATION")) {
                            mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION;
                        } else if (replacementMode.equals("DEFERRED")) {
                            mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED;
                        } else if (replacementMode.equals("IMMEDIATE_AND_CHARGE_FULL_PRICE")) {
                            mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE;
                        }
                        BillingFlowParams.SubscriptionUpdateParams sparams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(subs_old_purchase)
                                .setSubscriptionReplacementMode(mode)
                                .build();
                        builder.setSubscriptionUpdateParams(sparams);
                    }

                    // skuDetailJson must be the JSON of a SkuDetails, such as the strings
                    // fetchProductInfo passes to native code.
                    SkuDetails skuDetail = new SkuDetails(skuDetailJson);
                    builder.setSkuDetails(skuDetail);
                    BillingFlowParams flowParams = builder.build();
                    mBillingClient.launchBillingFlow(mActivity, flowParams);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks the product up by id to learn its type, then consumes or acknowledges purchaseToken.
     * The results go to onConsumeResponse and onAcknowledgePurchaseResponse, which do nothing with
     * them, and a lookup error is ignored.
     */
    public void startAcknowledgePurchase(final String sku, final String purchaseToken) {
        try {
            List<String> skuIdArr = new ArrayList<>();
            skuIdArr.add(sku);
            // Captured because inside the anonymous callback, this refers to the callback and not
            // to the store.
            final InAppStore self = this;
            findProductInfoBySkuType(skuIdArr, new ArrayList<>(Arrays.asList(SKU_TYPES)), new FetchInfoCallback() {
                public void OnSuccess(long cppPointer, List<String> skudIds, List<SkuDetails> skuDetails) {
                    // подписки подтверждаются, разовые покупки потребляются
                    for (SkuDetails detail : skuDetails) {
                        String dtype = detail.getType();
                        if (dtype.equals(BillingClient.SkuType.INAPP)) {
                            ConsumeParams consumeParams = ConsumeParams
                                    .newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build();
                            mBillingClient.consumeAsync(consumeParams, self);
                        } else if (dtype.equals(BillingClient.SkuType.SUBS)) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build();
                            mBillingClient.acknowledgePurchase(params, self);
                        }
                    }
                }

                public void OnError(long cppPointer, int responseCode, String debugMessage) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no client exists, so create can call it every time.
     */
    public void destroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Counts one response per call, collects its purchases, and returns true while responses are
     * still outstanding. Example with two types: the first call moves the count to 1 and returns
     * true, and the second moves it to 2 and returns false, which makes the caller send the merged
     * list. It shares one lock with the get and reset methods.
     */
    private synchronized boolean addQueryPurchases(final List<Purchase> purchases) {
        if (mQueryPurchases.numQuery >= SKU_TYPES.length) { // если уже callback кидался для всех типов
            return false;
        }
        mQueryPurchases.numQuery++;
        // A null list still counts as a response but adds no purchases.
        if (purchases == null) {
            return true;
        }
        mQueryPurchases.purchases.addAll(purchases);
        // если numQuery меньше чем типов, значит ещё не обработаны все покупки
        return mQueryPurchases.numQuery < SKU_TYPES.length;
    }

    private synchronized List<Purchase> getQueryPurchases() {
        // Returns a copy that later resets do not affect.
        return new ArrayList<>(mQueryPurchases.purchases);
    }

    private synchronized void resetQueryPurchases() {
        mQueryPurchases.numQuery = 0;
        mQueryPurchases.purchases.clear();
    }


    // ----------------------------------------------------------------
    // Internal methods
    private boolean getIsBillingClientConnected() {
        return (mBillingClient == null) ? false : mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    // обновление покупок, которые импортировали/запросили
    private void updatePurchases(final BillingResult billingResult, final List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        // A failed result is reported with its code and message, and no purchase lists are sent.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            OnNativeResultFailed(mCppPointer, responseCode, billingResult.getDebugMessage());
            return;
        }
        ArrayList<String> jsonArray = new ArrayList<>();
        ArrayList<String> purchasedArray = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                jsonArray.add(purchase.getOriginalJson());
				// Pending purchases appear in the first list but not in the second.
				if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED && responseCode==BillingClient.BillingResponseCode.OK)
					purchasedArray.add(purchase.getOriginalJson());
            }
        }
        // Sent even when there is nothing to report: a null purchase list yields two empty lists.
        OnNativePurchasesUpdated(mCppPointer, jsonArray, purchasedArray);
    }

    // вызывается при изменении покупок
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		updatePurchases(billingResult, purchases);
    }

    // обработка callback'а при вызове queryPurchasesAsync()
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
		// The merged list is reported only once the last per-type response is in, using that last
		// response's billing result. The state is then cleared for the next round of queries.
		if (!addQueryPurchases(purchases)) {
			updatePurchases(billingResult, getQueryPurchases());
            resetQueryPurchases();
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Non-OK setup results are not passed to native code.
            OnNativeClientConnected(mCppPointer);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // при дисконнекте пытаемся автоматически вновь подключиться
        connect();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        List<String> arrJson = new ArrayList<>();
        for (PurchaseHistoryRecord phr : list) {
            arrJson.add(phr.getOriginalJson());
        }
        OnNativePurchaseHistoryResponse(mCppPointer, arrJson);
    }
}
