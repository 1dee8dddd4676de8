package com.belnevel.symphony;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases gathered over one round of queries, one query per product type.
 */
class QueryPurchases
{
    /**
     * Queries answered so far in this round; purchases gathers what they returned.
     */
    int numQuery = 0;
    List<Purchase> purchases = new ArrayList<>();
}
