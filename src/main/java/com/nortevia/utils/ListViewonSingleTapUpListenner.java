/*
 * Listener with one no-argument method, onSingleTapUp, for single-tap callbacks.
 */
package com.nortevia.utils;

public interface ListViewonSingleTapUpListenner {
	public void onSingleTapUp();
}
