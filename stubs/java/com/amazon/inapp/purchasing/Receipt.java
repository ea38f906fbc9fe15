// Stand-in for the Amazon In-App Purchasing v1 Receipt (never delivered).
package com.amazon.inapp.purchasing;

public abstract class Receipt {
    public abstract String getSku();

    public abstract Item.ItemType getItemType();

    public abstract SubscriptionPeriod getSubscriptionPeriod();
}
