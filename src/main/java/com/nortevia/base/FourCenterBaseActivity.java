/*
 * Turns the back key into a double-press exit. A first press shows a toast and is consumed, and a
 * second press within two seconds finishes the activity.
 */
package com.nortevia.base;

import android.view.KeyEvent;

public class FourCenterBaseActivity extends PubBaseActivity {

	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// For example, presses at 10000 and 11500 ms give a gap of 1500, so the second press
			// finishes.
			if (secondTime - firstTime > 2000) {
				showToast("退出应用");
				firstTime = secondTime;
				result = true;
				break;
			}
			finish();
			// falls through to the default handling after finishing
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
}
