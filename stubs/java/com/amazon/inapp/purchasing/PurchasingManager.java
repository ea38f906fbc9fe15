// Stand-in for the Amazon In-App Purchasing v1 PurchasingManager (billing): there is no store,
// so requests are never answered and nothing is ever reported paid.
package com.amazon.inapp.purchasing;

public class PurchasingManager {
    public static void initiateGetUserIdRequest() {
    }

    public static void initiatePurchaseUpdatesRequest(Offset offset) {
    }
}
