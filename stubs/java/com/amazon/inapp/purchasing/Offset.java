// Stand-in for the Amazon In-App Purchasing v1 purchase-updates Offset.
package com.amazon.inapp.purchasing;

public class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
