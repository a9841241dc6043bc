/*
 * Exercises logging in from the experience home, the automatic login over TLS, logging out from
 * the person centre with and without a connection, and the return to login when the server ends
 * the app's session. Each test makes its own account from newPhone, so tests share no users. The
 * saved login is read back from the nortevia_login preferences.
 */
package com.nortevia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.nortevia.AppTest;

import org.junit.Test;

/** Logging in and out, and the end of an expired session [2, 6]. */
public class LoginTest extends AppTest {

	@Test
	public void userWithCompanyLogsIn() throws Exception {
		String phone = newPhone();
		userWithCompany(phone, "abc_123", "登录公司");
		device.launch();
		device.tap("bt_login");
		assertEquals("LoginActivity", top());
		device.tap("login_btn");
		// Empty fields are refused at once, with no wait for a reply.
		assertEquals("请填写正确手机号和密码！", toast());
		// Dropping the leading digit leaves ten digits, which fails the local phone rule and gets
		// the same immediate toast.
		device.type("username", phone.substring(1));
		device.type("password", "abc_123");
		device.tap("login_btn");
		assertEquals("请填写正确手机号和密码！", toast());
		device.type("username", phone);
		device.type("password", "abc_124");
		device.tap("login_btn");
		// A wrong password needs the server's answer, hence the wait.
		assertTrue(device.waitFor(() -> "手机号或密码错误，请重新登录".equals(toast())));
		assertEquals("LoginActivity", top());
		device.type("password", "abc_123");
		device.tap("login_btn");
		assertTrue(device.waitFor(() -> "FourCenterActivity".equals(top())));
		// A successful login saves both the phone and the password.
		SharedPreferences saved = device.app.getSharedPreferences("nortevia_login", 0);
		assertEquals(phone, saved.getString("mobilephone", null));
		assertEquals("abc_123", saved.getString("password", null));
	}

	/** The login travels over TLS: with plain HTTP out of reach, the saved login still opens the app. */
	@Test
	public void loginTravelsOverTls() throws Exception {
		String phone = newPhone();
		userWithCompany(phone, "abc123", "加密公司");
		savedLogin(phone, "abc123");
		// The HTTP proxy port is copied to https.proxyPort after plain HTTP is cut, so only HTTPS
		// requests reach the server; reaching FourCenterActivity shows that the login went over
		// HTTPS.
		String port = System.getProperty("http.proxyPort");
		serverDown();
		System.setProperty("https.proxyPort", port);
		device.launch();
		assertTrue(device.waitFor(() -> "FourCenterActivity".equals(top())));
	}

	@Test
	public void userWithoutCompanyLogsInToPay() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		device.launch();
		device.tap("bt_login");
		device.type("username", phone);
		device.type("password", "abc123");
		device.tap("login_btn");
		assertTrue(device.waitFor(() -> "PayActivity".equals(top())));
		// After 1.5 seconds the pay screen is still on top, so nothing moves a user without a
		// company on from it.
		device.run(1500);
		assertEquals("PayActivity", top());
	}

	@Test
	public void logoutFromPersonCentre() throws Exception {
		openAsNewManager();
		device.tap("我");
		device.tap("personcenter_logout");
		assertTrue(device.texts().contains("确认退出当前账号？"));
		device.tap("确定");
		assertTrue(device.waitFor(() -> "ExperienceActivity".equals(top())));
		assertEquals("", device.app.getSharedPreferences("nortevia_login", 0).getString("mobilephone", null));
		// After logout the app's old session is refused with status 419.
		assertEquals(419, postInAppSession("getCompanys.action"));
	}

	@Test
	public void logoutWithoutAConnectionStillEnds() throws Exception {
		openAsNewManager();
		device.tap("我");
		serverDown();
		device.tap("personcenter_logout");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "ExperienceActivity".equals(top())));
	}

	@Test
	public void expiredSessionReturnsToLogin() throws Exception {
		openAsNewManager();
		// Kept so the test can check afterwards that the screen was finished, not just covered.
		Activity fourCenter = device.top();
		// the server ends the app's session, as it ends one that has run out
		postInAppSession("workCenterContinuation/deletePushData.action");
		device.tap("workcenter_myproject");
		assertTrue(device.waitFor(() -> "LoginActivity".equals(top())));
		assertTrue(fourCenter.isFinishing());
	}
}
