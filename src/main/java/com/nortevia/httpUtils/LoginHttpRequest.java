package com.nortevia.httpUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The login POST: sends no cookie; the session cookies of the reply (JSESSIONID, userId, signature)
 * are kept in QHApplication by JsonObjectHttpRequest.
 */
public class LoginHttpRequest extends JsonObjectHttpRequest {

	public LoginHttpRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, listener, errorListener, params);
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return new HashMap<String, String>();
	}
}
