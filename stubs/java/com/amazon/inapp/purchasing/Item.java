// Stand-in for the Amazon In-App Purchasing v1 Item: only its item types.
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
}
