package com.nortevia.centres;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.activity.PersonCenterProfileEmailActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.stub.PayService;
import com.nortevia.utils.HttpDownLoad;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

/** The 我 tab: my profile and its changes, the company, help and the file cache. */
public class PersonCentreTest extends CentreTest {
	private String phone;

	/** Opens the app on the 我 tab as a new manager named name, with the company 公司<phone>. */
	private void openAs(String name) throws Exception {
		phone = newPhone();
		userWithCompany(phone, "abc123", "公司" + phone);
		post("androidPersonCenter/modifyUserProfile.action", "username", name);
		savedLogin(phone, "abc123");
		device.launch();
		device.waitFor(() -> "FourCenterActivity".equals(top()));
		device.tap("我");
	}

	private JSONObject login(String phone, String password) throws Exception {
		return post("android/androidLogin.action", "mobilephone", phone, "password", password);
	}

	private QHApplication app() {
		return (QHApplication) device.app;
	}

	@Test
	public void profileShowsMyNameAndPhone() throws Exception {
		openAs("小林");
		assertTrue(seen().containsAll(asList("小林", "公司" + phone)));
		device.tap("个人信息");
		assertEquals("PersonCenterProfileActivity", top());
		assertTrue(seen().containsAll(asList("个人资料", "小林", phone)));
	}

	@Test
	public void nameChangesAndAnEmptyOneIsRefused() throws Exception {
		openAs("小林");
		device.tap("个人信息");
		device.tap("名称");
		device.type("personcenter_profile_username", "");
		device.tap("保存");
		assertEquals("用户名称2~16位 字母、数字、下划线组成！", toast());
		assertEquals("PersonCenterProfileUserNameActivity", top());
		device.type("personcenter_profile_username", "林二");
		device.tap("保存");
		assertTrue(device.waitFor(() -> "PersonCenterProfileActivity".equals(top()) && seen().contains("林二")));
		device.tap("返回");
		assertEquals("林二", ((TextView) device.find("personcenter_username")).getText().toString());
		assertEquals("林二", login(phone, "abc123").getJSONObject("user").getString("username"));
	}

	@Test
	public void avatarIsAPictureFromThePhone() throws Exception {
		openAs("小林");
		assertEquals(404, avatar());
		device.tap("个人信息");
		device.tap("头像");
		assertTrue(seen().contains("Camera（3）"));
		device.pick("imgdirs_list", 0);
		device.pick("imgdir_imgs_gridview", 0);
		assertEquals("ImageGalleryActivity", top());
		device.tap("确定");
		assertTrue(device.waitFor(() -> "PersonCenterProfileActivity".equals(top())));
		assertEquals("修改成功", toast());
		assertEquals(200, avatar());
	}

	/** The status of my avatar as the app downloads it. */
	private int avatar() throws Exception {
		URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort")
				+ "/download.action?fileFrom=3&fileId=" + app().getCurrentUserId());
		return ((HttpURLConnection) url.openConnection(Proxy.NO_PROXY)).getResponseCode();
	}

	@Test
	public void passwordChangesOnlyAfterTheRightOldOne() throws Exception {
		openAs("小林");
		device.tap("个人信息");
		device.tap("修改密码");
		device.type("personcenter_profile_oldpwd", "abc999");
		device.tap("下一步");
		assertEquals("旧密码不正确！ ", toast());
		device.type("personcenter_profile_oldpwd", "abc123");
		device.tap("下一步");
		assertTrue(device.waitFor(() -> "PersonCenterProfilePwdNewActivity".equals(top())));
		device.type("personcenter_profile_pwd_new", "xyz789");
		device.type("personcenter_profile_pwd_enternew", "xyz789");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "PersonCenterProfileActivity".equals(top())));
		assertEquals("密码修改成功", toast());
		assertTrue(login(phone, "xyz789").getBoolean("result"));
		assertFalse(login(phone, "abc123").getBoolean("result"));
	}

	@Test
	public void phoneChangesByItsSmsCodeAndTheNextLoginUsesIt() throws Exception {
		openAs("小林");
		device.tap("个人信息");
		device.tap("手机号码");
		String newPhone = newPhone();
		device.type("personcenter_profile_phone_phone", newPhone);
		device.tap("获取验证码");
		assertTrue(seen().contains("我将发送验证码到:" + newPhone));
		device.tap("确定");
		assertTrue(device.waitFor(() -> app().getAndroidRegisterValidateCode() != null));
		device.type("personcenter_profile_phone_vercode", app().getAndroidRegisterValidateCode());
		device.tap("确定");
		assertTrue(device.waitFor(() -> "FourCenterActivity".equals(top())));
		device.launch();
		assertTrue(device.waitFor(() -> "FourCenterActivity".equals(top())));
		device.tap("我");
		device.tap("个人信息");
		assertTrue(seen().contains(newPhone));
		assertTrue(login(newPhone, "abc123").getBoolean("result"));
	}

	@Test
	public void aCodeIsForTheNumberItWasSentTo() throws Exception {
		openAs("小林");
		device.tap("个人信息");
		device.tap("手机号码");
		device.type("personcenter_profile_phone_phone", newPhone());
		device.tap("获取验证码");
		device.tap("确定");
		assertTrue(device.waitFor(() -> app().getAndroidRegisterValidateCode() != null));
		device.run(62000);
		assertTrue(seen().contains("重新获取"));
		String other = newPhone();
		device.type("personcenter_profile_phone_phone", other);
		device.type("personcenter_profile_phone_vercode", app().getAndroidRegisterValidateCode());
		device.tap("确定");
		assertEquals("验证码不正确！", toast());
		assertFalse(login(other, "abc123").getBoolean("result"));
	}

	@Test
	public void emailChangesOnlyToAValidOne() throws Exception {
		openAs("小林");
		device.start(new Intent(device.app, PersonCenterProfileEmailActivity.class));
		device.type("personcenter_profile_emial_eamil", "lin.example.com");
		device.tap("确定");
		assertEquals("请输入合法邮箱！", toast());
		device.type("personcenter_profile_emial_eamil", "lin@example.com");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "PersonCenterProfileActivity".equals(top())));
		assertEquals("lin@example.com", login(phone, "abc123").getJSONObject("user").getString("email"));
	}

	/** The member and SMS quotas with what is used of them, and the plan's time used up to its expiry. */
	@Test
	public void companyInfoFigures() throws Exception {
		String colleague = newPhone();
		register(colleague, "abc123");
		openAs("小林");
		post("androidPersonCenter/addMember.action", "mobilephone", colleague);
		String project = post("androidSchemeCenter/createBycs.action", "projectName", "短信试用").getString("projectId");
		post("createTask.action", "projectId", project, "userId", app().getCurrentUserId(), "taskName", "通知", "smsRemind", "true");
		device.tap("企业信息");
		assertTrue(device.waitFor(() -> seen().contains("成员总数50人")));
		assertTrue(seen().containsAll(asList("已使用人数2人", "可使用总数100条", "已使用1条")));
		assertTrue(seen().toString().contains(LocalDate.now().plusYears(1) + " "));
		assertEquals(4, ((ProgressBar) device.find("companyinfo_progress_member")).getProgress());
		assertEquals(1, ((ProgressBar) device.find("companyinfo_progress_sms")).getProgress());
		assertEquals(0, ((ProgressBar) device.find("companyinfo_progress_plan")).getProgress());
	}

	@Test
	public void currentCompanySwitchesToTheOtherOne() throws Exception {
		phone = newPhone();
		userWithCompany(phone, "abc123", "甲" + phone);
		String orderId = post("android/generatePreOrderAlipay.action", "companyName", "乙" + phone).getString("orderId");
		PayService.setPaid(true);
		post("adminiAdd/orderProcessingAlipay.action", "orderId", orderId, "resultStatus", PayService.pay(orderId));
		savedLogin(phone, "abc123");
		device.launch();
		device.waitFor(() -> "FourCenterActivity".equals(top()));
		device.tap("我");
		assertTrue(seen().contains("乙" + phone));
		device.tap("head_title_layout");
		device.pick("popupwindow_list", 0);
		assertTrue(device.waitFor(() -> seen().contains("甲" + phone)));
		assertEquals("甲" + phone, login(phone, "abc123").getJSONObject("company").getString("companyName"));
		// a switch that fails keeps the current company, also when the tab comes back
		serverDown();
		device.tap("head_title_layout");
		device.pick("popupwindow_list", 0);
		device.tap("工作中心");
		device.tap("我");
		assertTrue(seen().contains("甲" + phone));
		serverBack();
		// a switch in an ended session leads to the login
		postInAppSession("workCenterContinuation/deletePushData.action");
		device.tap("head_title_layout");
		device.pick("popupwindow_list", 0);
		device.run(500);
		assertEquals("LoginActivity", top());
	}

	@Test
	public void helpOpensInTheBrowser() throws Exception {
		openAs("小林");
		device.tap("帮助");
		Intent help = device.outside.get(device.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(Uri.parse("http://workhub.example/mobile/workhub/workhub_help.html"), help.getData());
	}

	@Test
	public void clearCacheEmptiesTheDownloadFolder() throws Exception {
		openAs("小林");
		File folder = new File(HttpDownLoad.rootPath);
		folder.mkdirs();
		assertTrue(new File(folder, "周报.txt").createNewFile());
		device.tap("清除缓存");
		assertEquals("缓存已清除！", toast());
		assertEquals(0, folder.list().length);
	}
}
