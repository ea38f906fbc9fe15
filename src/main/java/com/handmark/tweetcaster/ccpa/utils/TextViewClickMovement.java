/*
 * Turns confirmed single taps on a TextView into callbacks carrying the tapped span's text and
 * whether it looks like a web URL. onTouchEvent stores the widget and buffer in fields and
 * forwards the event to a GestureDetector. The inner listener reads those fields when a single tap
 * is confirmed, so they hold the most recent touch. Long presses and double taps produce no
 * callback.
 */
package com.handmark.tweetcaster.ccpa.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.handmark.tweetcaster.utils.LogHelper;

public class TextViewClickMovement extends LinkMovementMethod {
    private final String TAG = TextViewClickMovement.class.getSimpleName();

    private final OnTextViewClickMovementListener mListener;
    private final GestureDetector mGestureDetector;
    private TextView mWidget;
    private Spannable mBuffer;

    public enum LinkType {
        WEB_URL,
        NONE
    }

    public TextViewClickMovement(OnTextViewClickMovementListener listener,  Context context) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new SimpleOnGestureListener());
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        mWidget = widget;
        mBuffer = buffer;
        mGestureDetector.onTouchEvent(event);
        // Not calling the superclass skips LinkMovementMethod's own span onClick, leaving link
        // handling to the listener.
        return false;
    }

    class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector tracking the gesture, so later tap
            // callbacks can fire.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only after the double-tap timeout passes without a second tap.
            String text = getLinkText(mWidget, mBuffer, e);
            LinkType linkType = LinkType.NONE;
            // A tap outside any span yields "", which fails the pattern, so the listener is still
            // called with empty text and NONE.
            if (Patterns.WEB_URL.matcher(text).matches()) {
                linkType = LinkType.WEB_URL;
            }

            // Notify Listener of Link being clicked
            if (mListener != null) {
                LogHelper.d(TAG, "----> Tap Occurs on TextView with ID: " + mWidget.getId() + "\n"
                        + "Link Text: " + text + "\n"
                        + "Link Type: " + linkType + "\n"
                        + "<----");
                mListener.onLinkClicked(text, linkType);
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        private String getLinkText(TextView widget, Spannable buffer, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // This converts view coordinates to layout coordinates: touch x 50, left padding 10
            // and scrollX 5 give 45.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at off returns the spans covering that offset; only the first
            // one found is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            String linkText = "";

            if (link.length != 0) {
                linkText = buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString();
            }

            return linkText;

        }
    }

    public interface OnTextViewClickMovementListener {
        void onLinkClicked(String linkText, LinkType linkType);
    }
}
