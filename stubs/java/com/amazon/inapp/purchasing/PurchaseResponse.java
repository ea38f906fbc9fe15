// Stand-in for the Amazon In-App Purchasing v1 PurchaseResponse (never delivered).
package com.amazon.inapp.purchasing;

public abstract class PurchaseResponse {
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

    public abstract String getUserId();

    public abstract PurchaseRequestStatus getPurchaseRequestStatus();

    public abstract Receipt getReceipt();
}
