// Stand-in for the Amazon In-App Purchasing v1 PurchaseUpdatesResponse (never delivered).
package com.amazon.inapp.purchasing;

import java.util.Set;

public abstract class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    public abstract String getUserId();

    public abstract PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus();

    public abstract Set<String> getRevokedSkus();

    public abstract Set<Receipt> getReceipts();

    public abstract Offset getOffset();

    public abstract boolean isMore();
}
