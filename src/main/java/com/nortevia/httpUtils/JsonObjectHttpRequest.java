package com.nortevia.httpUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nortevia.base.QHApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends the params as a form (UTF-8) with the session cookies of QHApplication,
 * and parses the reply as a JSON object. The session cookies a reply sets (JSESSIONID, userId,
 * signature) are kept in QHApplication; Volley keeps one value per header name, so they are read from
 * the CookieManager that QHApplication installs, which the connection fills.
 */
public class JsonObjectHttpRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	/**
	 * May be null, as in the count requests; Volley then sends no form body.
	 */
	private final Map<String, String> params;

	public JsonObjectHttpRequest(int method, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		QHApplication app = QHApplication.application;
		Map<String, String> headers = new HashMap<String, String>();
		// Built by hand, because the installed CookieManager never adds cookies itself.
		headers.put("Cookie", "JSESSIONID=" + app.getJsessionId() + ";Referer="
				+ app.getReferer() + ";userId=" + app.getCurrentUserId()
				+ ";signature=" + app.getSignature());
		headers.put("Referer", app.getReferer());
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// The cast relies on QHApplication having installed a CookieManager. This runs on Volley's
		// network thread, before delivery on the main thread.
		CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
		QHApplication app = QHApplication.application;
		// Cookies are read before the body is parsed, so even a reply that fails to parse still
		// updates the session.
		for (HttpCookie cookie : cookieManager.getCookieStore().get(URI.create(getUrl()))) {
			if ("JSESSIONID".equals(cookie.getName())) {
				app.setJsessionId(cookie.getValue());
			} else if ("userId".equals(cookie.getName())) {
				// A different user id also empties the application's company list.
				app.setUserId(cookie.getValue());
			} else if ("signature".equals(cookie.getName())) {
				app.setSignature(cookie.getValue());
			}
		}
		try {
			// The charset comes from Content-Type and falls back to UTF-8.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failures reach the error listener as a ParseError.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Called on the main thread with the parsed object.
		listener.onResponse(response);
	}
}
