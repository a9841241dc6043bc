package com.nortevia.utils;

import android.content.Context;
import android.content.Intent;

import com.nortevia.activity.LoginActivity;

/**
 * An expired session (HTTP 419): closes the main screen through "broadcast_Catch419" and returns
 * the user to the login screen.
 */
public class Catch419 {

	public static void catch419(Context context) {
		context.sendBroadcast(new Intent("broadcast_Catch419"));
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
