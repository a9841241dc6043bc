/*
 * Walks registration by SMS code for any number through the non-local, code and password screens,
 * by the SIM's own number through RegisterLocalActivity, and the agreement link. The code the
 * server sent is read back from QHApplication's application object, which also holds when it was
 * sent; smsCodeLivesSixtySeconds rewrites that time to test expiry. askForCode and toCodeScreen
 * share the path up to the code screen. device.outside collects intents sent to other apps, which
 * is how the agreement page is checked.
 */
package com.nortevia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.nortevia.AppTest;
import com.nortevia.activity.RegisterLocalActivity;
import com.nortevia.base.QHApplication;

import java.util.Date;

import org.junit.Test;

/** Registering with any number by SMS code, or with this phone's own number; the agreement [3, 4, 5]. */
public class RegisterTest extends AppTest {

	/** From the experience home: asks for an SMS code to the number. */
	private void askForCode(String phone) {
		device.launch();
		device.tap("bt_register");
		device.type("register_nonlocal_phonenum", phone);
		device.tap("bt_next");
		// The confirmation dialog repeats the number before any code is sent.
		assertTrue(device.texts().contains("我将发送验证码到:" + phone));
		device.tap("确定");
	}

	/** To the code screen, the server having sent its SMS to the phone. */
	private void toCodeScreen(String phone) {
		askForCode(phone);
		// The wait covers the server's reply to the code request.
		assertTrue(device.waitFor(() -> "RegisterSecondActivity".equals(top())));
	}

	private String sms() {
		return QHApplication.application.getAndroidRegisterValidateCode();
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		String phone = newPhone();
		toCodeScreen(phone);
		device.tap("registrationAgreement");
		assertTrue(device.outside.get(0).getDataString().endsWith("/introduce/registrationAgreement.jsp"));
		// The wrong code is whichever of two six-digit strings differs from the real one, so it
		// can never match by chance.
		device.type("register_second_vercode", sms().equals("000000") ? "000001" : "000000");
		device.tap("register_second_bt_next");
		assertEquals("验证码错误", toast());
		device.type("register_second_vercode", sms());
		device.tap("register_second_bt_next");
		assertEquals("RegisterCreatePwdActivity", top());
		// Going back from the password screen and entering the same code again still works, so a
		// used code stays valid within its time.
		device.tap("返回");
		device.type("register_second_vercode", sms());
		device.tap("register_second_bt_next");
		device.tap("返回");
		assertEquals("RegisterSecondActivity", top());
		device.type("register_second_vercode", sms());
		device.tap("register_second_bt_next");
		device.type("register_create_new_password", "abc123");
		device.type("register_create_newenter_password", "abc124");
		device.tap("register_register");
		assertEquals("两次输入不一致", toast());
		device.type("register_create_new_password", "abc12");
		device.type("register_create_newenter_password", "abc12");
		device.tap("register_register");
		assertEquals("密码由6~10位字母、数字、下划线组成", toast());
		device.type("register_create_new_password", "abc_123");
		device.type("register_create_newenter_password", "abc_123");
		device.tap("register_register");
		assertTrue(device.waitFor(() -> "PayActivity".equals(top())));
		assertEquals("注册成功！", toast());
		assertTrue(post("android/androidLogin.action", "mobilephone", phone, "password", "abc_123").getBoolean("result"));
		SharedPreferences login = device.app.getSharedPreferences("nortevia_login", Context.MODE_PRIVATE);
		// Both saved values are joined with a space so one assertion checks them together.
		assertEquals(phone + " abc_123", login.getString("mobilephone", null) + " " + login.getString("password", null));
	}

	@Test
	public void smsCodeLivesSixtySeconds() {
		toCodeScreen(newPhone());
		device.type("register_second_vercode", sms());
		// A send time 60000 ms in the past makes the code invalid, while 58000 ms leaves it valid,
		// so the limit falls between the two.
		QHApplication.application.setAndroidRegisterValidateDate(new Date(System.currentTimeMillis() - 60000));
		device.tap("register_second_bt_next");
		assertEquals("验证码无效，请重新获取验证码！", toast());
		assertEquals("RegisterSecondActivity", top());
		QHApplication.application.setAndroidRegisterValidateDate(new Date(System.currentTimeMillis() - 58000));
		device.tap("register_second_bt_next");
		assertEquals("RegisterCreatePwdActivity", top());
	}

	@Test
	public void registerWithOwnNumber() throws Exception {
		// a SIM of its own, whose number no one has registered yet
		String own = newPhone();
		// The SIM number is set on the shadow telephony manager; the screen shows it in a field
		// that cannot be edited.
		shadowOf((TelephonyManager) device.app.getSystemService(TelephonyManager.class)).setLine1Number(own);
		device.start(new Intent(device.app, RegisterLocalActivity.class));
		TextView number = (TextView) device.find("register_phone_num");
		assertEquals(own, number.getText().toString());
		assertFalse(number.isEnabled());
		device.tap("registrationAgreement");
		// The newest intent sent out is the one the agreement tap produced.
		Intent page = device.outside.get(device.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("/introduce/registrationAgreement.jsp", page.getData().getPath());
		device.tap("bt_next");
		assertTrue(device.waitFor(() -> "RegisterCreatePwdActivity".equals(top())));
		device.type("register_create_new_password", "own_123");
		device.type("register_create_newenter_password", "own_123");
		device.tap("register_register");
		assertTrue(device.waitFor(() -> "PayActivity".equals(top())));
		assertTrue(post("android/androidLogin.action", "mobilephone", own, "password", "own_123").getBoolean("result"));

		// The same SIM number is now registered, so a second attempt offers registration with
		// another number instead.
		device.start(new Intent(device.app, RegisterLocalActivity.class));
		device.tap("bt_next");
		assertTrue(device.waitFor(() -> device.texts().contains("本机号码已注册，是否使用其他号码注册？")));
		device.tap("确定");
		assertEquals("RegisterNonLocalActivity", top());
	}

	@Test
	public void registeredNumberIsTold() throws Exception {
		String taken = newPhone();
		register(taken, "abc123");
		askForCode(taken);
		// The server refuses a taken number and the user stays on the number screen.
		assertTrue(device.waitFor(() -> "该号码已被注册！".equals(toast())));
		assertEquals("RegisterNonLocalActivity", top());

		// registered elsewhere while this phone is on the password screen
		String late = newPhone();
		device.type("register_nonlocal_phonenum", late);
		device.tap("bt_next");
		device.tap("确定");
		device.waitFor(() -> "RegisterSecondActivity".equals(top()));
		device.type("register_second_vercode", sms());
		device.tap("register_second_bt_next");
		// The number is registered straight on the server between the code and password screens,
		// so the final request fails and the password screen stays.
		register(late, "abc123");
		device.type("register_create_new_password", "abc_123");
		device.type("register_create_newenter_password", "abc_123");
		device.tap("register_register");
		assertTrue(device.waitFor(() -> "注册 失败，请检查网络，再重新注册！".equals(toast())));
		assertEquals("RegisterCreatePwdActivity", top());
	}
}
