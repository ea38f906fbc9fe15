// Stand-in for the Amazon Publisher Services (A9) bid slot size.
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {
    public DTBAdSize(int width, int height, String slotUuid) {
    }

    public void setPubSettings(JSONObject settings) {
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUuid) {
            super(playerWidth, playerHeight, slotUuid);
        }
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
