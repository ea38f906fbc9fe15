/*
 * Single-method contract for objects that can perform a jump-to-top action.
 */
package com.handmark.utils;

public interface IJumpToTop {
	public void doJumpToTop();
}
