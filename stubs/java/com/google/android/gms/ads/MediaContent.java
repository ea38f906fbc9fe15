// Stand-in for Google Mobile Ads' MediaContent of a native ad.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    Drawable getMainImage();

    void setMainImage(Drawable image);
}
