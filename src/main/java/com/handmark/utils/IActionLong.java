/*
 * Single-method callback that takes a View and returns a boolean result.
 */
package com.handmark.utils;

import android.view.View;

public interface IActionLong {
	boolean actionLong(View v);
}
