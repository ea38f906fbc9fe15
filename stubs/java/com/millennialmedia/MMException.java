// Stand-in for the Millennial Media SDK's MMException (never thrown by the stand-ins).
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}
