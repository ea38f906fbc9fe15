/*
 * Shows a small count badge. setCount writes the count into a TextView and hides the badge when
 * the count is zero. animate plays an animation chosen by the caller on the text.
 */
package com.handmark.tweetcaster.composeTwit;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

public class CounterView {

    private final TextView counter;
    private final View container;

    public CounterView(View container, TextView counter) {
        this.container = container;
        this.counter = counter;
    }

    public void setCount(int count) {
        // Counts 0 to 8 show as a digit and 9 or more show "*", so the badge stays one character
        // wide.
        if (count < 9)
            counter.setText("" + count);
        else
            counter.setText("*");

        // When there is no container, the TextView itself is hidden or shown.
        View hideShowView = container == null ? counter : container;
        if (count == 0)
            hideShowView.setVisibility(View.GONE);
        else
            hideShowView.setVisibility(View.VISIBLE);
    }

    public void animate(Animation anim) {
        counter.startAnimation(anim);
    }
}
