// Billing stand-in for an in-app purchase. The billing stand-in never completes a purchase, so no
// instance is ever made.
package com.handmark.tweetcaster.billing;

public class Purchase {
    private Purchase() {
    }

    public String getSku() {
        return null;
    }
}
