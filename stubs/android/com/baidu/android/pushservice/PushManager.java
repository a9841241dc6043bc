/*
 * Plain stand-in for PushManager of the push service's Android client SDK, which is not available
 * from a public repository. The real push service is a server that commands devices; it is not
 * rebuilt here. This class has only the one call the app makes and delivers nothing: the app's
 * MyPushMessageReceiver takes an ordinary broadcast instead.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** Does nothing: there is no push service to register with. */
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
