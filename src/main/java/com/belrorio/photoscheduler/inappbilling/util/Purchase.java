package com.belrorio.photoscheduler.inappbilling.util;

/**
 * A purchased product.
 */
public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() { return mSku; }
}
