/*
 * Drives the people screens and the work centre's own entries through `device`, then checks the
 * lists, badges, toasts and server replies they produce. Each test builds its users, projects and
 * tasks with server posts first and only then launches or opens the app, so the screens show that
 * data on their first load. Tests call login(managerPhone) again before any post that must come
 * from the manager. The private helpers read one row's child text, the member data from the
 * server, and the count badge beside a work centre entry.
 */
package com.nortevia.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.stub.ContactsProvider;

import org.junit.Test;

/** Jobs 34-40 (lists and people) and the work centre's own counts. */
public class PeopleJobsTest extends WorkTest {

	/**
	 * Finds the row matching rowText in the list with listId and returns the text of its child
	 * with the given resource id; this throws ClassCastException if that child is not a TextView.
	 */
	private String text(String listId, String rowText, int id) {
		return ((TextView) rowView(listId, rowText).findViewById(id)).getText().toString();
	}

	private String members() throws Exception {
		// The invite tests only check whether a phone number occurs anywhere in this flattened
		// reply, so the number appearing in any field counts.
		return post("workCenterContinuation/statisticalChart.action").toString();
	}

	/** The count on an entry of the work centre, or "" while its badge is hidden. */
	private String badge(String entry) {
		// Takes the badge to be the second child (index 1) of the entry's parent; isShown is false
		// when it or any ancestor is hidden, and that is read as no count.
		View badge = ((ViewGroup) device.find(entry).getParent()).getChildAt(1);
		return badge.isShown() ? ((TextView) badge).getText().toString() : "";
	}

	@Test
	public void wantedListAndPerformanceSummary() throws Exception {
		manager();
		String p = project("考核项目", 1);
		String late = login(colleague("吴十"));
		login(managerPhone);
		// This deadline has already passed, so the task is overdue and puts 吴十 on the wanted list.
		task(p, "拖延的任务", late, "2021-03-01 18:00");
		String poor = task(p, "差的任务", late, LATER);
		String good = task(p, "好的任务", managerId, LATER);
		task(p, "进行中的任务", managerId, LATER);
		post("finishTask.action", "taskId", poor);
		// The poor task gets grade 2 and the good one grade 1; below, 1 counts as praise, and 吴十's
		// only graded task having grade 2 gives the 100% poor rate.
		post("gradeTask.action", "taskId", poor, "grade", "2");
		post("finishTask.action", "taskId", good);
		post("gradeTask.action", "taskId", good, "grade", "1");
		launch(managerPhone);
		// Records the request thread count before the screen opens, so after leaving it the test
		// can wait until every thread the screen started has ended.
		long threads = requestThreads();
		device.tap("通缉/绩效");
		assertTrue(device.waitFor(() -> showing("吴十")));
		// The manager performs the good task and the in-progress one: 2 in total, 1 unfinished and
		// 1 praised, and their row is the first (index 0).
		assertEquals("2", text("statisticlist", managerPhone, R.id.statistic_totalTaskNum));
		assertEquals("1", text("statisticlist", managerPhone, R.id.statistic_noCompleteTask));
		assertEquals("1", text("statisticlist", managerPhone, R.id.statistic_praise));
		assertEquals(0, row("statisticlist", managerPhone));

		device.tap("通缉列表");
		assertEquals("1", text("wantedList", "吴十", R.id.wanted_outTimeTaskNum));
		assertEquals("100%", text("wantedList", "吴十", R.id.wanted_poorRate));
		// Only 吴十 has an overdue task, so the wanted list holds exactly one row.
		assertEquals(1, ((ViewGroup) device.find("wantedList")).getChildCount());
		device.back();
		assertTrue(device.waitFor(() -> requestThreads() == threads));
	}

	@Test
	public void publishNoticeAndSeeItInMyNotices() throws Exception {
		openAsManager();
		device.tap("公告");
		assertTrue(device.waitFor(() -> showing("暂无内容")));
		device.tap("发布");
		// Confirming with both fields empty must be refused with a toast.
		device.tap("ensure_layout");
		assertEquals("请填写公告标题和内容！", toast());
		device.type("releasenoticeTitle", "放假通知");
		device.type("releasenoticeContent", "周一放假一天");
		device.tap("ensure_layout");
		assertTrue(device.waitFor(() -> "NoticeActivity".equals(top()) && showing("放假通知")));
		assertTrue(showing("周一放假一天"));
	}

	@Test
	public void companyMembersWithUnfinishedCountsAndSearch() throws Exception {
		manager();
		String busy = colleague("甲同事");
		String free = colleague("乙同事");
		// Java evaluates arguments left to right, so the project is made first and login(busy)
		// runs before the task is posted; 甲同事 performs one task and 乙同事 none, giving counts of 1
		// and 0.
		task(project("成员项目", 1), "甲的任务", login(busy), LATER);
		launch(managerPhone);
		device.tap("公司成员");
		assertTrue(device.waitFor(() -> showing("乙同事")));
		assertEquals("未完成任务：1", text("personcenter_company_memberlist", "甲同事", R.id.personcenter_company_member_unfinished));
		assertEquals("未完成任务：0", text("personcenter_company_memberlist", "乙同事", R.id.personcenter_company_member_unfinished));
		assertTrue(showing(managerPhone) && showing(free));

		device.type("search", "甲");
		assertTrue(showing("甲同事") && !showing("乙同事"));
		// Searches by the phone number from its sixth character on, so search must match numbers
		// as well as names.
		device.type("search", free.substring(5));
		assertTrue(showing("乙同事") && !showing("甲同事"));
		device.type("search", "");
		assertTrue(showing("乙同事") && showing("甲同事"));

		device.back();
		// With the server down the member list fails to load, and a search is typed into the empty
		// list; once the server is back, the reload button must bring 甲同事 back.
		serverDown();
		device.tap("公司成员");
		device.type("search", "甲");
		serverBack();
		device.tap("重新加载");
		assertTrue(device.waitFor(() -> showing("甲同事")));
	}

	@Test
	public void oneMembersUnfinishedTasks() throws Exception {
		manager();
		String member = login(colleague("丙同事"));
		login(managerPhone);
		String p = project("成员项目", 1);
		task(p, "丙没做完的", member, LATER);
		// One of 丙's tasks is finished at once and another goes to the manager, so 丙's screen must
		// list only the unfinished one.
		post("finishTask.action", "taskId", task(p, "丙做完的", member, LATER));
		task(p, "我的任务一", managerId, LATER);
		launch(managerPhone);
		device.tap("公司成员");
		device.waitFor(() -> showing("丙同事"));
		device.pick("personcenter_company_memberlist", row("personcenter_company_memberlist", "丙同事"));
		assertTrue(device.waitFor(() -> showing("丙没做完的")));
		assertTrue(showing("未完成任务"));
		assertFalse(showing("丙做完的") || showing("我的任务一"));
	}

	@Test
	public void inviteMemberByPhoneRefusingMalformedNumber() throws Exception {
		String phone = newPhone();
		// The phone is registered before the invite so that the server can add it as a member.
		register(phone, "abc123");
		openAsManager();
		device.tap("公司成员");
		device.tap("operate_layout");
		device.tap("手动添加成员");
		// A seven-digit number is refused with a toast and never reaches the member data.
		device.type("dialog_editor", "1380013");
		device.tap("确定");
		assertEquals("请填写正确的手机号！", toast());
		assertFalse(members().contains(phone));

		device.tap("operate_layout");
		device.tap("手动添加成员");
		device.type("dialog_editor", phone);
		device.tap("确定");
		assertTrue(device.waitFor(() -> "添加成功".equals(toast())));
		assertTrue(members().contains(phone));
	}

	@Test
	public void inviteMembersFromContacts() throws Exception {
		manager();
		String member = colleague("已在公司");
		String phone = newPhone();
		register(phone, "abc123");
		// Each contact name embeds the phone number, so its row is found by a unique text.
		ContactsProvider.add("通讯录成员" + member, member);
		// This number is stored with a space after its first three digits, so inviting it has to
		// cope with a formatted number.
		ContactsProvider.add("通讯录新人" + phone, phone.substring(0, 3) + " " + phone.substring(3));
		launch(managerPhone);
		device.tap("公司成员");
		device.waitFor(() -> showing("已在公司"));
		device.tap("operate_layout");
		device.tap("从通讯录中邀请成员");
		assertEquals("ContactListActivity", top());
		// A contact whose number already belongs to a member is shown as already invited.
		assertEquals("已邀请", text("contactlist", "通讯录成员" + member, R.id.invite_text));
		rowView("contactlist", "通讯录新人" + phone).findViewById(R.id.invite_layout).performClick();
		assertTrue(device.waitFor(() -> "添加成功".equals(toast())));
		login(managerPhone);
		assertTrue(members().contains(phone));
	}

	@Test
	public void workCentreCountsRefreshWhenItsScreensReturn() throws Exception {
		manager();
		String p = project("计数项目", 1);
		task(p, "计数任务一", managerId, LATER);
		task(p, "计数任务二", managerId, LATER);
		String phone = colleague("郑十一");
		// login(phone) runs before the task is posted, so the colleague performs it; after the
		// colleague finishes it, the manager's message badge is expected to read 1.
		String done = task(p, "同事完成的", login(phone), LATER);
		login(phone);
		post("finishTask.action", "taskId", done);
		launch(managerPhone);
		// Waits until the message badge holds a count before checking the entries.
		device.waitFor(() -> !badge("workcenter_message").isEmpty());
		assertTrue(device.texts().containsAll(java.util.Arrays.asList("我的项目", "项目看板", "我的任务", "消息", "通缉/绩效", "公司成员", "公告")));
		// The manager performs the two 计数 tasks, so 我的任务 shows 2.
		assertEquals("2", badge("workcenter_mytask"));
		assertEquals("1", badge("workcenter_message"));

		device.tap("我的任务");
		device.waitFor(() -> showing("计数任务一"));
		swipeLeft("myTaskList", "计数任务一");
		device.tap("complete_action");
		device.tap("确定");
		device.back();
		// Completing one task and coming back must lower the count from 2 to 1.
		assertTrue(device.waitFor(() -> "1".equals(badge("workcenter_mytask"))));

		device.tap("消息");
		device.tap("任务消息");
		device.waitFor(() -> showing("郑十一 完成了任务：同事完成的"));
		device.back();
		device.back();
		// Reading the task message and coming back clears the message badge.
		assertTrue(device.waitFor(() -> badge("workcenter_message").isEmpty()));
	}
}
