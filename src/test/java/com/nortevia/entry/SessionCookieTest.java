/*
 * Sends requests straight through the app's Volley request classes, without any screen, to check
 * how sessions travel: LoginHttpRequest for logins, JsonObjectHttpRequest for everything else.
 * validOldPwd answers only for whichever user the last login belongs to. Each send builds its own
 * RequestQueue and stops it once a reply arrives, so no queue carries over between calls.
 */
package com.nortevia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.AppTest;
import com.nortevia.base.QHApplication;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.httpUtils.LoginHttpRequest;
import com.nortevia.utils.UrlAddress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The session cookies: a login keeps those of its reply, every later request sends them back. */
public class SessionCookieTest extends AppTest {
	/**
	 * Holds either the JSONObject reply or the VolleyError, written by the listener below that
	 * fires.
	 */
	private Object answer;
	private final Response.Listener<JSONObject> ok = r -> answer = r;
	private final Response.ErrorListener fail = e -> answer = e;

	/**
	 * params alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException.
	 * answer is cleared before the request is added, so the wait sees only this reply; if none
	 * comes, null is returned.
	 */
	private Object send(boolean login, String url, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		RequestQueue queue = Volley.newRequestQueue(device.app);
		answer = null;
		queue.add(login ? new LoginHttpRequest(url, ok, fail, map)
				: new JsonObjectHttpRequest(Request.Method.POST, url, ok, fail, map));
		device.waitFor(() -> answer != null);
		queue.stop();
		return answer;
	}

	private boolean oldPasswordIs(String password) throws Exception {
		return ((JSONObject) send(false, UrlAddress.validOldPwd, "password", password)).getBoolean("result");
	}

	@Test
	public void loginCookiesGoWithEveryRequest() throws Exception {
		String a = newPhone(), b = newPhone();
		register(a, "aaa111");
		register(b, "bbb222");
		// With no login yet, the request is refused with status 419.
		assertEquals(419, ((VolleyError) send(false, UrlAddress.validOldPwd, "password", "aaa111")).networkResponse.statusCode);

		JSONObject login = (JSONObject) send(true, UrlAddress.user_login, "mobilephone", a, "password", "aaa111");
		assertEquals(login.getJSONObject("user").getString("userId"), QHApplication.application.getCurrentUserId());
		assertTrue(oldPasswordIs("aaa111"));

		login = (JSONObject) send(true, UrlAddress.user_login, "mobilephone", b, "password", "bbb222");
		assertEquals(login.getJSONObject("user").getString("userId"), QHApplication.application.getCurrentUserId());
		assertTrue(oldPasswordIs("bbb222"));
		// After the second login the first user's password no longer matches, so the newer login's
		// cookies replaced the older ones.
		assertFalse(oldPasswordIs("aaa111"));
	}
}
