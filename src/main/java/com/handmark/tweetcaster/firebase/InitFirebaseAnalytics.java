/*
 * Obtains the shared FirebaseAnalytics instance for the given context when constructed, and keeps
 * no reference to it.
 */
package com.handmark.tweetcaster.firebase;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class InitFirebaseAnalytics {
    InitFirebaseAnalytics(Context context) {
        FirebaseAnalytics.getInstance(context);
    }
}
