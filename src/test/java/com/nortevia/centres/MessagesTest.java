package com.nortevia.centres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.nortevia.activity.PushMessageActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Task messages: the list grouped by company, and the push notification that leads to it. */
public class MessagesTest extends CentreTest {

	private String login(String phone) throws Exception {
		return post("android/androidLogin.action", "mobilephone", phone, "password", "abc123").getJSONObject("user")
				.getString("userId");
	}

	@Test
	public void taskMessagesGroupedByCompanyAreMarkedReadOnceSeen() throws Exception {
		String me = newPhone(), colleague = newPhone(), other = newPhone();
		register(colleague, "abc123");
		userWithCompany(other, "abc123", "丙" + other);
		userWithCompany(me, "abc123", "甲" + me);
		post("androidPersonCenter/addMember.action", "mobilephone", colleague);
		String myId = login(me);
		login(other);
		post("androidPersonCenter/addMember.action", "mobilephone", me);
		login(colleague);
		String project = post("androidSchemeCenter/createBycs.action", "projectName", "周会").getString("projectId");
		post("createTask.action", "projectId", project, "userId", myId, "taskName", "写纪要");
		savedLogin(me, "abc123");
		device.launch();
		assertTrue(device.waitFor(() -> seen().contains("2")));
		device.tap("workcenter_message");
		assertEquals("MessageTypesActivity", top());
		device.tap("任务消息");
		String task = colleague + " 给你分配了任务：写纪要";
		assertTrue(device.waitFor(() -> seen().contains(task)));
		List<String> seen = seen();
		int inviteAt = seen.indexOf(other + " 邀请你加入了企业：丙" + other), taskAt = seen.indexOf(task);
		assertTrue(seen.toString(), seen.indexOf("丙" + other) < inviteAt && inviteAt < seen.indexOf("甲" + me)
				&& seen.indexOf("甲" + me) < taskAt);
		login(me);
		assertTrue(device.waitFor(() -> unread() == 0));

		// the app started again for the same user: each company and each message still shows once
		device.relaunch();
		device.waitFor(() -> "FourCenterActivity".equals(top()));
		device.tap("workcenter_message");
		device.tap("任务消息");
		assertTrue(device.waitFor(() -> seen().contains(task)));
		ExpandableListAdapter groups = ((ExpandableListView) onScreen("messageList")).getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals(2, groups.getChildrenCount(0) + groups.getChildrenCount(1));
	}

	private int unread() {
		try {
			return post("feed/countUnreadFeeds.action").getInt("count");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A load that failed shows the messages once retried; marking them read failing leaves them shown. */
	@Test
	public void messagesShowOnRetryAndStayWhenMarkingThemReadFails() throws Exception {
		String member = newPhone();
		register(member, "abc123");
		userWithCompany(newPhone(), "abc123", "戊公司");
		post("androidPersonCenter/addMember.action", "mobilephone", member);
		savedLogin(member, "abc123");
		device.launch();
		device.waitFor(() -> "FourCenterActivity".equals(top()));
		Intent messages = new Intent(device.app, PushMessageActivity.class).putExtra("isFresh", "0");
		BooleanSupplier shown = () -> seen().toString().contains("邀请你加入了企业：戊公司");
		device.start(messages);
		assertTrue(device.waitFor(shown));
		serverDown();
		device.run(2000);
		assertTrue(shown.getAsBoolean());
		device.start(messages);
		assertTrue(seen().contains("加载失败"));
		serverBack();
		device.tap("重新加载");
		assertTrue(device.waitFor(shown));
	}

	@Test
	public void pushMessagesAreCountedAndTheNotificationOpensTheMessages() throws Exception {
		openAsNewManager();
		device.push();
		device.push();
		assertEquals("您有2条新消息", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		device.openNotification();
		assertTrue(device.waitFor(() -> "PushMessageActivity".equals(top()) && seen().contains("暂无内容")));
		device.tap("返回");
		device.push();
		assertEquals("您有1条新消息", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the app closed by two backs, the notification opens the messages alone; back logs in again
		device.back();
		device.back();
		device.openNotification();
		post("androidPersonCenter/modifyUserProfile.action", "password", "xyz789");
		device.tap("返回");
		assertTrue(device.waitFor(() -> "网络过慢，请检查网络后重试".equals(toast())));
		assertEquals(1, device.windows().size());
	}

	private Notification notification() {
		List<Notification> shown = device.notifications();
		assertEquals(1, shown.size());
		return shown.get(0);
	}
}
