package com.handmark.utils;

/**
 * Single-method listener; implementers are notified through onScrollToTop.
 */
public interface OnScrollToTopListener {

    public void onScrollToTop();

}
