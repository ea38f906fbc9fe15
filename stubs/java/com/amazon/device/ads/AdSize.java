// Stand-in for the Amazon Mobile Ads AdSize: a width and height in dp.
package com.amazon.device.ads;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AdSize disableScaling() {
        return this;
    }
}
