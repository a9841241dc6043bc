package com.nortevia.httpUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.nortevia.base.QHApplication;

import org.json.JSONObject;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The login POST: sends no cookie, and keeps the session cookies of the reply (JSESSIONID, userId,
 * signature) in QHApplication. Volley keeps one value per header name, so the cookies are read
 * from the CookieManager that QHApplication installs, which the connection fills.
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

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
		QHApplication app = QHApplication.application;
		for (HttpCookie cookie : cookieManager.getCookieStore().get(URI.create(getUrl()))) {
			if ("JSESSIONID".equals(cookie.getName())) {
				app.setJsessionId(cookie.getValue());
			} else if ("userId".equals(cookie.getName())) {
				app.setUserId(cookie.getValue());
			} else if ("signature".equals(cookie.getName())) {
				app.setSignature(cookie.getValue());
			}
		}
		return super.parseNetworkResponse(response);
	}
}
