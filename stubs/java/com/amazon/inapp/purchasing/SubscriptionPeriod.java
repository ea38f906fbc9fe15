// Stand-in for the Amazon In-App Purchasing v1 SubscriptionPeriod (never delivered).
package com.amazon.inapp.purchasing;

import java.util.Date;

public abstract class SubscriptionPeriod {
    public abstract Date getStartDate();

    public abstract Date getEndDate();
}
