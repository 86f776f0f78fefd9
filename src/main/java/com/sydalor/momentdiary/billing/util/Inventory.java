/*
 * Holds the owned subscriptions in an EnumSet that only its own package can fill. Adding a Sku
 * twice keeps one entry.
 */
package com.sydalor.momentdiary.billing.util;

import com.sydalor.momentdiary.billing.Sku;

import java.util.EnumSet;
import java.util.Set;

/**
 * The subscriptions the store reports as owned.
 */
public class Inventory {

    private final Set<Sku> owned = EnumSet.noneOf(Sku.class);

    void addPurchase(Sku sku) {
        owned.add(sku);
    }

    public boolean hasPurchase(Sku sku) {
        return owned.contains(sku);
    }
}
