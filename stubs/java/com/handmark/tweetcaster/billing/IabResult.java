// Billing stand-in for the in-app billing result: success or failure only.
package com.handmark.tweetcaster.billing;

public class IabResult {
    private final boolean success;

    IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
