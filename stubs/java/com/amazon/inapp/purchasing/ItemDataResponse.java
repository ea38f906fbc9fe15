// Stand-in for the Amazon In-App Purchasing v1 ItemDataResponse (never delivered).
package com.amazon.inapp.purchasing;

public abstract class ItemDataResponse {
}
