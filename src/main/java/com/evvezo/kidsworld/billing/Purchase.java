package com.evvezo.kidsworld.billing;

/**
 * A purchase request as sent to the store: the product and its item type ("subs" for a
 * subscription).
 */
public class Purchase {
    final String productId;
    final String itemType;

    Purchase(String productId, String itemType) {
        this.productId = productId;
        this.itemType = itemType;
    }
}
