/*
 * Covers buying a company account on PayActivity and the version checks: a forced update when the
 * app is below the lowest allowed version, and the check from the person centre.
 * serverWithVersions sets the system properties the backend reads for its lowest version, newest
 * version and newest name. dataFileVersions clears them after every test, so later tests see the
 * defaults again.
 */
package com.nortevia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.nortevia.AppTest;
import com.nortevia.stub.PayService;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Buying a company account, and the updates: forced at start, or checked by hand [62, 60, 61]. */
public class PayUpdateTest extends AppTest {
	/** The stand-in allows versions from lowest and offers newest. */
	private void serverWithVersions(String lowest, String newest) {
		System.setProperty("backend.version.lowest", lowest);
		System.setProperty("backend.version.newest", newest);
		// The name is the newest version plus ".0", so "2" shows as "2.0" in the update dialog
		// text.
		System.setProperty("backend.version.newestName", newest + ".0");
	}

	@After
	public void dataFileVersions() {
		System.clearProperty("backend.version.lowest");
		System.clearProperty("backend.version.newest");
		System.clearProperty("backend.version.newestName");
	}

	@Test
	public void buyingNeedsThePaymentToGoThrough() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		savedLogin(phone, "abc123");
		device.launch();
		assertTrue(device.waitFor(() -> "PayActivity".equals(top())));
		device.tap("back_button");
		device.tap("bt_buy");
		assertEquals("PayActivity", top());
		device.tap("pay_btn");
		assertTrue(device.waitFor(() -> "支付未完成，购买后才能使用".equals(toast())));
		assertEquals("PayActivity", top());
		// A payment that did not go through leaves the login reply without a company.
		assertFalse(post("android/androidLogin.action", "mobilephone", phone, "password", "abc123").has("company"));

		// From here the payment succeeds, so the second tap reaches the four centres and creates
		// the named company.
		PayService.setPaid(true);
		device.type("pay_company_name", "付款公司");
		device.tap("pay_btn");
		assertTrue(device.waitFor(() -> "FourCenterActivity".equals(top())));
		assertEquals("支付成功", toast());
		JSONObject login = post("android/androidLogin.action", "mobilephone", phone, "password", "abc123");
		assertEquals("付款公司", login.getJSONObject("company").getString("companyName"));
	}

	@Test
	public void versionBelowLowestMustUpdate() throws Exception {
		// Lowest 2 puts the installed app below the allowed version, so the forced update dialog
		// appears right after login.
		serverWithVersions("2", "2");
		// the phone's storage card is in, as on the phone whose pictures Device keeps there
		openAsNewManager();
		assertTrue(device.waitFor(() -> device.texts().contains("当前版本不可用，点击更新下载最新版本")));
		// Back must not dismiss the forced dialog.
		device.back();
		assertTrue(device.texts().contains("当前版本不可用，点击更新下载最新版本"));
		device.tap("立即更新");
		assertTrue(device.waitFor(() -> "文件下载完成".equals(toast())));
		// the stand-in's file is not this app signed by its maker: deleted, not installed
		assertFalse(new File(Environment.getExternalStorageDirectory(), "DownFile/taskhub.apk").exists());
		// No intent of the package archive type was sent out, so no install was started.
		for (Intent i : device.outside)
			assertFalse("application/vnd.android.package-archive".equals(i.getType()));
	}

	@Test
	public void personCentreChecksForUpdates() throws Exception {
		serverWithVersions("1", "1");
		openAsNewManager();
		device.tap("我");
		device.tap("personcenter_CheckForUpdates");
		assertTrue(device.waitFor(() -> "已经是最新版本了！".equals(toast())));
		// Raising the newest version to 2 makes the same check offer an update, which the later
		// button dismisses.
		serverWithVersions("1", "2");
		device.tap("personcenter_CheckForUpdates");
		assertTrue(device.waitFor(() -> device.texts().contains("检查到最新版本workhub2.0")));
		device.tap("以后再说");
		assertFalse(device.texts().contains("检查到最新版本workhub2.0"));
	}
}
