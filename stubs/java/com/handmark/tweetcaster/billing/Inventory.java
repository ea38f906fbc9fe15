// Billing stand-in for the in-app billing inventory: it never holds a purchase.
package com.handmark.tweetcaster.billing;

public class Inventory {
    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return false;
    }
}
