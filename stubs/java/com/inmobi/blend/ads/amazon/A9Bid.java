// Stand-in for the Blend ads SDK's cached Amazon A9 bid: a value with the slot it was bid for, the
// time it was stored and how long it stays usable.
package com.inmobi.blend.ads.amazon;

public class A9Bid<T> {
    private final T value;
    private final long time;
    private final long keepAliveInMillis;
    private final String slotID;

    public A9Bid(T value, long time, long keepAliveInMillis, String slotID) {
        this.value = value;
        this.time = time;
        this.keepAliveInMillis = keepAliveInMillis;
        this.slotID = slotID;
    }

    public T getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }

    public String getSlotID() {
        return slotID;
    }

    public boolean isAlive(long currentTime) {
        return currentTime - time < keepAliveInMillis;
    }
}
