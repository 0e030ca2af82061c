package com.zalbezo.gp.google;

/**
 * The billing helper's inventory, handing out purchases as google.Purchase.
 */
public class Inventory {
    private final com.zalbezo.gp.utils.Inventory inventory;

    Inventory(com.zalbezo.gp.utils.Inventory inventory) {
        this.inventory = inventory;
    }

    public Purchase getPurchase(String sku) {
        com.zalbezo.gp.utils.Purchase purchase = inventory.getPurchase(sku);
        return purchase == null ? null : new Purchase(purchase);
    }
}
