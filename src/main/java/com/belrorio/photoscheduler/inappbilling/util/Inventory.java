package com.belrorio.photoscheduler.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned by the user, by SKU.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
