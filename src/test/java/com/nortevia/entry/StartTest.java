/*
 * Launches with a saved login and checks where the app lands: the four centres for a user with a
 * company, the experience home with an error toast for a wrong saved password, and a retry prompt
 * while the server is unreachable.
 */
package com.nortevia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortevia.AppTest;

import org.junit.Test;

/**
 * Opening the app: automatic login from the saved login [1]. With none it opens the experience
 * mode (ExperienceTest).
 */
public class StartTest extends AppTest {

	@Test
	public void savedLoginOpensTheApp() throws Exception {
		String phone = newPhone();
		userWithCompany(phone, "abc123", "启动公司");
		savedLogin(phone, "abc123");
		device.launch();
		assertTrue(device.waitFor(() -> "FourCenterActivity".equals(top())));
	}

	@Test
	public void wrongSavedPasswordOpensExperienceWithToast() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		savedLogin(phone, "abc999");
		device.launch();
		assertTrue(device.waitFor(() -> "ExperienceActivity".equals(top())));
		assertEquals("手机号或密码错误，请重新登录", toast());
	}

	@Test
	public void unreachableServerOffersRetry() throws Exception {
		String phone = newPhone();
		userWithCompany(phone, "abc123", "重试公司");
		savedLogin(phone, "abc123");
		serverDown();
		device.launch();
		assertTrue(device.waitFor(() -> device.texts().contains("当前网络拥堵，无法连接服务器")));
		serverBack();
		// The server is back before the retry, so the same saved login now reaches the four
		// centres.
		device.tap("重试");
		assertTrue(device.waitFor(() -> "FourCenterActivity".equals(top())));
	}
}
