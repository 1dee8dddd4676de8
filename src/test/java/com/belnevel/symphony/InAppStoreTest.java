/*
 * Robolectric tests of InAppStore against PlayStoreClient, whose catalogue, purchases, connection
 * and records are held in static state and set up by the tests. EngineLog records each call the
 * store makes back into the engine as text such as "InAppStore.OnNativeClientConnected(3)". Before
 * each test the fake is reset and a store is created with pointer 3 and connected. The engine()
 * helper runs queued main-looper work, then drains the log, so each assertion sees only the calls
 * made since the previous drain. The tests cover connecting, fetching products, a refused buy, the
 * two purchase queries, reconnecting, acknowledging versus consuming, and the mapping of
 * replacement modes.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingFlowParams;
import com.belnevel.engine.EngineLog;
import com.belnevel.mediaapp.AndroidHost;
import com.belnevel.mediaapp.MainActivity;
import com.belnevel.store.PlayStoreClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppStoreTest {
    /**
     * Catalogue entries in the billing JSON shape: one subscription here and one one-time product
     * below.
     */
    private static final String MONTH = "{\"productId\":\"premium_month\",\"type\":\"subs\",\"price\":\"$1.99\","
            + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"Premium\"}";
    private static final String FILM = "{\"productId\":\"film_42\",\"type\":\"inapp\",\"price\":\"$0.99\","
            + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"Film\"}";
    private InAppStore mStore;

    @Before
    public void connect() throws Exception {
        // The fake's state is static and outlives each test, so it is reset before a new store
        // connects.
        PlayStoreClient.reset();
        MainActivity activity = AndroidHost.startMainActivity();
        mStore = new InAppStore(activity);
        mStore.setCppPointer(3);
        mStore.create();
        // The connected callback is still queued on the main looper at this point, so it survives
        // this clear and becomes the first entry each test reads.
        EngineLog.clear();
    }

    private List<String> engine() {
        // Callbacks are posted to the main looper, so they reach the log only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return EngineLog.take();
    }

    /**
     * A purchase JSON whose order id and token share the given token; state is the purchaseState
     * value, labelled paid for 0 and pending for 4 in the tests.
     */
    private static String purchase(String token, int state) {
        return "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"kz.tele2.tv\",\"productId\":\"premium_month\","
                + "\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void storeConnectsFetchesAndAnswersUnpaid() throws Exception {
        assertEquals(List.of("InAppStore.OnNativeClientConnected(3)"), engine());
        assertTrue(mStore.isStoreEnabled());

        PlayStoreClient.addProduct(MONTH);
        mStore.fetchProductInfo(List.of("premium_month"));
        assertEquals(List.of("InAppStore.OnNativeProductInfoFetchingFinished(3, [premium_month], [" + MONTH + "])"), engine());

        // Buying with no old token and an empty mode must give exactly one failure callback, with
        // pointer 3 as a long and result 1.
        mStore.startBuy(MONTH, "", "");
        shadowOf(Looper.getMainLooper()).idle();
        List<EngineLog.Call> failed = EngineLog.calls("OnNativeResultFailed");
        assertEquals(1, failed.size());
        assertEquals(3L, failed.get(0).args.get(0));
        assertEquals(1, failed.get(0).args.get(1));
        // Drains any other calls the buy made, so the query below is checked alone.
        engine();

        mStore.queryPurchasesAsync();
        // With no purchases, both lists come back empty.
        assertEquals(List.of("InAppStore.OnNativePurchasesUpdated(3, [], [])"), engine());
        mStore.queryPurchaseHistoryAsync();
        assertEquals(List.of("InAppStore.OnNativePurchaseHistoryResponse(3, [])"), engine());

        // Destroying and creating again reconnects; the drain drops that first connect so the
        // check below sees only the reconnect.
        mStore.destroy();
        mStore.create();
        engine();
        PlayStoreClient.dropConnection();
        // A dropped connection must lead to a fresh connect, which is reported again with the same
        // pointer.
        assertEquals(List.of("InAppStore.OnNativeClientConnected(3)"), engine());
    }

    @Test
    public void typesAreTriedInOrderAndPurchasesReportedOncePerRound() throws Exception {
        PlayStoreClient.addProduct(FILM);
        mStore.fetchProductInfo(List.of("film_42"));
        mStore.fetchProductInfo(List.of("unknown"));
        assertEquals(List.of("InAppStore.OnNativeProductInfoFetchingFinished(3, [film_42], [" + FILM + "])",
                "InAppStore.OnNativeProductInfoFetchingFinished(3, [unknown], [])"), engine().subList(1, 3));

        PlayStoreClient.addPurchase("subs", purchase("paid", 0));
        PlayStoreClient.addPurchase("inapp", purchase("pending", 4));
        mStore.queryPurchasesAsync();
        mStore.queryPurchasesAsync();
        // Two queries give two reports, one for each round.
        List<String> reports = engine();
        assertEquals(2, reports.size());
        // In each report, all purchases are listed subscription first and then one-time, followed
        // by a second list holding only the state-0 one.
        assertEquals("InAppStore.OnNativePurchasesUpdated(3, [" + purchase("paid", 0) + ", " + purchase("pending", 4)
                + "], [" + purchase("paid", 0) + "])", reports.get(0));
    }

    @Test
    public void subscriptionsAreAcknowledgedAndProductsConsumed() throws Exception {
        PlayStoreClient.addProduct(MONTH);
        PlayStoreClient.addProduct(FILM);
        // The catalogue type of each product id decides the outcome: the subscription token is
        // acknowledged and the one-time product token is consumed.
        mStore.startAcknowledgePurchase("premium_month", "token-subs");
        mStore.startAcknowledgePurchase("film_42", "token-film");
        engine();
        assertEquals(List.of("token-subs"), PlayStoreClient.acknowledged);
        assertEquals(List.of("token-film"), PlayStoreClient.consumed);
    }

    @Test
    public void replacementModesMapToTheirNamesakes() throws Exception {
        String[] names = {"IMMEDIATE_WITH_TIME_PRORATION", "IMMEDIATE_AND_CHARGE_PRORATED_PRICE",
                "IMMEDIATE_WITHOUT_PRORATION", "DEFERRED", "IMMEDIATE_AND_CHARGE_FULL_PRICE"};
        int[] modes = {BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION,
                BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE,
                BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION,
                BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED,
                BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE};
        for (int i = 0; i < names.length; i++) {
            // An old token is passed so the flow carries a subscription update with a replacement
            // mode.
            mStore.startBuy(MONTH, "old-token", names[i]);
            engine();
            // The mode name doubles as the failure message, so a mismatch says which name mapped
            // wrongly.
            assertEquals(names[i], modes[i], replacementMode(PlayStoreClient.lastFlow));
        }
    }

    /** The mode the flow's subscription update carries, its one int field. */
    private static int replacementMode(BillingFlowParams flow) throws Exception {
        // Reflection finds the SubscriptionUpdateParams field of the flow, then returns the first
        // int field declared on that object; if no such field exists it throws an AssertionError.
        for (Field field : BillingFlowParams.class.getDeclaredFields()) {
            if (field.getType() != BillingFlowParams.SubscriptionUpdateParams.class)
                continue;
            field.setAccessible(true);
            Object update = field.get(flow);
            for (Field inner : update.getClass().getDeclaredFields())
                if (inner.getType() == int.class) {
                    inner.setAccessible(true);
                    return inner.getInt(update);
                }
        }
        throw new AssertionError("no subscription update");
    }
}
