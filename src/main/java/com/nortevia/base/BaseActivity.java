package com.nortevia.base;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * PubBaseActivity with a Handler that calls handleMessage, and a shared request parameter map.
 */
public class BaseActivity extends PubBaseActivity implements Handler.Callback {
	/**
	 * Messages are handled by handleMessage below.
	 */
	protected Handler handler = new Handler(this);
	protected Map<String, String> map = new HashMap<String, String>();

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false, meaning not handled, unless a subclass overrides it.
		return false;
	}
}
