package com.sydalor.momentdiary.billing.util;

import com.sydalor.momentdiary.billing.Sku;

/**
 * A subscription the store reports as bought.
 */
public class Purchase {

    private final Sku sku;

    public Purchase(Sku sku) {
        this.sku = sku;
    }

    public Sku getSku() {
        return sku;
    }
}
