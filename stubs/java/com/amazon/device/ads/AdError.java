// Stand-in for the Amazon Mobile Ads AdError.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode {
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
