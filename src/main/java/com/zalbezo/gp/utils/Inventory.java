/*
 * Holds owned purchases and SKU details keyed by SKU. BillingHelper fills it, and callers read it.
 */
package com.zalbezo.gp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and fetched SKU details, by SKU.
 */
public class Inventory {
    /**
     * Each map holds one entry per SKU, so a later add for the same SKU replaces the earlier one.
     */
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    /**
     * Returns a copy, so callers can change the list without touching the map.
     */
    public List<String> getOwnedSkus() { return new ArrayList<>(mPurchaseMap.keySet()); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getProductId(), d); }
}
