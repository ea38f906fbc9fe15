// Stand-in for Google Mobile Ads' PublisherAdViewOptions (not used by the stand-in loader).
package com.google.android.gms.ads.formats;

public class PublisherAdViewOptions {
    public static class Builder {
        public PublisherAdViewOptions build() {
            return new PublisherAdViewOptions();
        }
    }
}
