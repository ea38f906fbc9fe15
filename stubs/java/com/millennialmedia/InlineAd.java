// Stand-in for the Millennial Media inline (banner) ad: a request puts a plain placeholder saying
// "Ad" into the container and succeeds, without network.
package com.millennialmedia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class InlineAd {
    private final ViewGroup container;
    private InlineListener listener;

    private InlineAd(ViewGroup container) {
        this.container = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        return new InlineAd(container);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void request(InlineAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView placeholder = new TextView(container.getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                container.removeAllViews();
                container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (listener != null)
                    listener.onRequestSucceeded(InlineAd.this);
            }
        });
    }

    public static class AdSize {
        public AdSize(int width, int height) {
        }
    }

    public static class InlineAdMetadata {
        public InlineAdMetadata setAdSize(AdSize adSize) {
            return this;
        }
    }

    public static class InlineErrorStatus {
        private final int errorCode;
        private final String description;

        public InlineErrorStatus(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }
}
