// Stand-in for Google Play's billing service (the Play Store app is not here): the client connection
// that the shadow of the real billing library's BillingClient.Builder builds. It connects and answers
// unpaid: it lists only the products and purchases a test's own call adds, keeps no history, and ends
// every purchase flow without a purchase. Robolectric cannot instrument the library's own client.
package com.belnevel.store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PlayStoreClient extends BillingClient {
    private static final List<SkuDetails> mProducts = new ArrayList<>();
    private static final List<Purchase> mPurchases = new ArrayList<>();
    private static final List<String> mPurchaseTypes = new ArrayList<>();
    /** Tokens acknowledged and consumed, and the last purchase flow launched. */
    public static final List<String> acknowledged = new ArrayList<>();
    public static final List<String> consumed = new ArrayList<>();
    public static BillingFlowParams lastFlow;
    private static PlayStoreClient mLastClient;

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mState = BillingClient.ConnectionState.DISCONNECTED;
    private BillingClientStateListener mStateListener;

    /** For a test's own call only. */
    public static void addProduct(String skuDetailsJson) throws Exception {
        mProducts.add(new SkuDetails(skuDetailsJson));
    }

    /** For a test's own call only. */
    public static void addPurchase(String type, String purchaseJson) throws Exception {
        mPurchases.add(new Purchase(purchaseJson, ""));
        mPurchaseTypes.add(type);
    }

    /** Drops the last client's connection, as a Play Store update would. */
    public static void dropConnection() {
        mLastClient.mState = BillingClient.ConnectionState.DISCONNECTED;
        mLastClient.mStateListener.onBillingServiceDisconnected();
    }

    PlayStoreClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static void reset() {
        mProducts.clear();
        mPurchases.clear();
        mPurchaseTypes.clear();
        acknowledged.clear();
        consumed.clear();
        lastFlow = null;
        mLastClient = null;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static final BillingResult OK = result(BillingClient.BillingResponseCode.OK, "");

    /**
     * Connects at once and posts OK on the main looper, unlike the real client, which binds to the
     * Google Play service and can report a setup failure.
     */
    @Override
    public void startConnection(BillingClientStateListener listener) {
        mLastClient = this;
        mStateListener = listener;
        mState = BillingClient.ConnectionState.CONNECTED;
        mMain.post(() -> listener.onBillingSetupFinished(OK));
    }

    @Override
    public void endConnection() {
        mState = BillingClient.ConnectionState.CLOSED;
    }

    @Override
    public int getConnectionState() {
        return mState;
    }

    @Override
    public boolean isReady() {
        return mState == BillingClient.ConnectionState.CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature counts as supported while connected, whereas the real client can answer
        // FEATURE_NOT_SUPPORTED.
        return isReady() ? OK : result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // No connection check is made here, unlike the real client, which answers
        // SERVICE_DISCONNECTED when not ready; results come only from addProduct.
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : mProducts)
            if (product.getType().equals(params.getSkuType()) && params.getSkusList().contains(product.getSku()))
                found.add(product);
        mMain.post(() -> listener.onSkuDetailsResponse(OK, found));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens: every flow ends in USER_CANCELED with null purchases, while
        // the real client shows Google Play's purchase UI.
        lastFlow = params;
        mMain.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(
                result(BillingClient.BillingResponseCode.USER_CANCELED, "The purchase was not paid"), null));
        return OK;
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (int i = 0; i < mPurchases.size(); i++)
            if (mPurchaseTypes.get(i).equals(type))
                found.add(mPurchases.get(i));
        mMain.post(() -> listener.onQueryPurchasesResponse(OK, found));
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        // Always answers an empty history, unlike the real client, which returns the account's
        // past purchases.
        mMain.post(() -> listener.onPurchaseHistoryResponse(OK, new ArrayList<>()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // This and consumeAsync answer OK for any token, even one never added, where the real
        // client asks Google Play and can fail.
        acknowledged.add(params.getPurchaseToken());
        mMain.post(() -> listener.onAcknowledgePurchaseResponse(OK));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        consumed.add(params.getPurchaseToken());
        mMain.post(() -> listener.onConsumeResponse(OK, params.getPurchaseToken()));
    }

    // The library's other features are not used by the app.
    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) {
        // This and each override below throw, whereas the real client implements them.
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
