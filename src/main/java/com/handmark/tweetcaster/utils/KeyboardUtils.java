/*
 * Hides or shows the on-screen keyboard for a view by fetching the input method service from the
 * view's context, and does nothing when that service comes back null.
 */
package com.handmark.tweetcaster.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    
    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = getImm(view);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    public static void showSoftKeyboardImplicit(EditText edittext) {
        InputMethodManager imm = getImm(edittext);
        if (imm != null) {
            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
    /**
     * Fetched fresh on each call from the view's own context; the cast expects an
     * InputMethodManager or null.
     */
    private static InputMethodManager getImm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
