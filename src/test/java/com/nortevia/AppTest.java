package com.nortevia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.android.volley.NetworkDispatcher;
import com.nortevia.base.QHApplication;
import com.nortevia.start.Device;
import com.nortevia.stub.BackendServer;
import com.nortevia.stub.PayService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: one backend stand-in for the whole run, reached through the proxy
 * settings as the start reaches it, and a fresh device for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);
	protected Device device;
	private String cookie = "", port;

	@BeforeClass
	public static void backend() {
		if (System.getProperty("http.proxyPort") == null) {
			BackendServer server = BackendServer.start(0);
			Device.network(String.valueOf(server.port()));
		}
	}

	@Before
	public void startDevice() {
		device = new Device();
	}

	@After
	public void unpaid() {
		PayService.setPaid(false);
	}

	/** The server goes out of reach (the proxies point at a closed port) until the test ends or serverBack(). */
	protected void serverDown() throws IOException {
		port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			Device.network(String.valueOf(closed.getLocalPort()));
		}
	}

	@After
	public void serverBack() {
		if (port != null)
			Device.network(port);
		port = null;
	}

	/** A phone number no test has used. */
	protected static String newPhone() {
		return String.format("138%08d", phones.incrementAndGet());
	}

	/** Registers a user on the stand-in as the app does; the session stays with this test. */
	protected JSONObject register(String phone, String password) throws Exception {
		return post("android/registerFromAndroid.action", "username", phone, "mobilephone", phone, "password", password);
	}

	/** A registered user who bought a company through the order flow, with the payment set to pay. */
	protected void userWithCompany(String phone, String password, String companyName) throws Exception {
		register(phone, password);
		String orderId = post("android/generatePreOrderAlipay.action", "companyName", companyName).getString("orderId");
		PayService.setPaid(true);
		post("adminiAdd/orderProcessingAlipay.action", "orderId", orderId, "resultStatus", PayService.pay(orderId));
		PayService.setPaid(false);
	}

	/** The login the app keeps, as LoginActivity saves it. */
	protected void savedLogin(String phone, String password) {
		device.app.getSharedPreferences("nortevia_login", Context.MODE_PRIVATE).edit()
				.putString("mobilephone", phone).putString("password", password).commit();
	}

	/** Opens the app logged in as a new user with a company; returns the phone number. */
	protected String openAsNewManager() throws Exception {
		String phone = newPhone();
		userWithCompany(phone, "abc123", "公司" + phone);
		savedLogin(phone, "abc123");
		device.launch();
		device.waitFor(() -> device.top().getClass().getSimpleName().equals("FourCenterActivity"));
		return phone;
	}

	/** A request to the stand-in from outside the app (another user's device, or the web). */
	protected JSONObject post(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ System.getProperty("http.proxyPort") + "/" + path).openConnection(Proxy.NO_PROXY);
		conn.setDoOutput(true);
		conn.setRequestProperty("Cookie", cookie);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		StringBuilder jar = new StringBuilder();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String c : header.getValue())
					jar.append(jar.length() == 0 ? "" : ";").append(c.split(";")[0]);
			}
		}
		if (jar.length() > 0)
			cookie = jar.toString();
		try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** The HTTP status the stand-in answers to a POST of the path in the app's session. */
	protected static int postInAppSession(String path) throws Exception {
		QHApplication app = QHApplication.application;
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ System.getProperty("http.proxyPort") + "/" + path).openConnection(Proxy.NO_PROXY);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Cookie", "JSESSIONID=" + app.getJsessionId() + ";signature=" + app.getSignature());
		return conn.getResponseCode();
	}

	/** The app's request threads (network dispatchers of its request queues) now running. */
	protected static long requestThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** Taps the views in turn: the app then runs no more request threads than before. */
	protected void tapsTakeNoNewRequestThreads(String... views) {
		long threads = requestThreads();
		for (String view : views)
			device.tap(view);
		assertEquals(threads, requestThreads());
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String top() {
		Activity top = device.top();
		return top == null ? null : top.getClass().getSimpleName();
	}
}
