// Stand-in for the Amazon In-App Purchasing v1 GetUserIdResponse (never delivered).
package com.amazon.inapp.purchasing;

public abstract class GetUserIdResponse {
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    public abstract GetUserIdRequestStatus getUserIdRequestStatus();

    public abstract String getUserId();
}
