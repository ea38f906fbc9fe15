package com.handmark.utils;

/**
 * Single-method listener that receives the new count through onTopInvisibleCountChanged.
 */
public interface OnTopInvisibleCountChangedListener {
	public void onTopInvisibleCountChanged(int count);
}
