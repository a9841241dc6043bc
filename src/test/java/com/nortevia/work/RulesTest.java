/*
 * Checks the rules several task screens share: StringUtil.compareTime, the red colour for overdue
 * task names on each list, the swipe gesture that opens a row's actions, and the status and action
 * texts on a task's detail screen for the principal and for the performer. Deadlines are built
 * from the current clock with minutesFromNow, so overdue and not-yet-due tasks sit a few minutes
 * on either side of now. detail starts TaskDetailActivity straight from an intent and joins the
 * name line to the action text, so one string checks both.
 */
package com.nortevia.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.activity.TaskDetailActivity;
import com.nortevia.utils.StringUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.Test;

/** The rules the task jobs rest on: the overdue flag, the swipe-to-delete gesture, status and grade texts. */
public class RulesTest extends WorkTest {
	/**
	 * The text colour that every list is expected to use for an overdue task name.
	 */
	private static final int RED = Color.parseColor("#E53935");

	private static String minutesFromNow(int minutes) {
		// Formats now plus the given minutes, negative for the past, to the minute, in the same
		// shape as the other deadlines here.
		return LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private int color(String listId, String task) {
		return ((TextView) rowView(listId, task).findViewById(R.id.task_name)).getCurrentTextColor();
	}

	private boolean open(String task) {
		// A row counts as open when its complete action is visible, which the swipe reveals.
		return rowView("myTaskList", task).findViewById(R.id.complete_action).isShown();
	}

	@Test
	public void compareTimeAndTheOverdueFlag() throws Exception {
		// compareTime is true only when the first time is strictly earlier: 17:59 before 18:00 is
		// true, while equal times and a later day are false.
		assertTrue(StringUtil.compareTime("2021-03-01 17:59", "2021-03-01 18:00"));
		assertFalse(StringUtil.compareTime("2021-03-01 18:00", "2021-03-01 18:00"));
		assertFalse(StringUtil.compareTime("2021-03-02 08:00", "2021-03-01 18:00"));
		// With null as the second argument the first time is compared with now, so two minutes ago
		// is true and two minutes ahead is false.
		assertTrue(StringUtil.compareTime(minutesFromNow(-2), null));
		assertFalse(StringUtil.compareTime(minutesFromNow(2), null));

		manager();
		String p = project("期限项目", 1);
		task(p, "刚过期", managerId, minutesFromNow(-3));
		task(p, "快到期", managerId, minutesFromNow(3));
		launch(managerPhone);
		device.tap("我的任务");
		device.waitFor(() -> showing("快到期"));
		assertEquals(RED, color("myTaskList", "刚过期"));
		// The not-yet-due colour differs per list: #333333 in 我的任务 and in a member's list, #43A047
		// inside the project.
		assertEquals(Color.parseColor("#333333"), color("myTaskList", "快到期"));
		device.tap("btn_createTask");
		device.tap("自建任务");
		device.type("taskName", "同一时刻");
		// The end time is set equal to the start time shown, which must be refused, matching
		// compareTime's strict rule.
		device.type("end_time", ((TextView) device.find("start_time")).getText().toString());
		device.tap("ensure_layout");
		assertEquals("结束时间必须大于开始时间", toast());
		device.back();
		device.back();

		device.tap("我的项目");
		device.waitFor(() -> showing("期限项目"));
		device.pick("projectList", row("projectList", "期限项目"));
		device.waitFor(() -> showing("快到期  (进行中)"));
		assertEquals(RED, color("project_list", "刚过期"));
		assertEquals(Color.parseColor("#43A047"), color("project_list", "快到期"));
		device.back();
		device.back();

		device.tap("公司成员");
		device.waitFor(() -> showing(managerPhone));
		device.pick("personcenter_company_memberlist", row("personcenter_company_memberlist", managerPhone));
		device.waitFor(() -> showing("快到期"));
		assertEquals(RED, color("nofinishedTaskList", "刚过期"));
		assertEquals(Color.parseColor("#333333"), color("nofinishedTaskList", "快到期"));
	}

	@Test
	public void swipeToDeleteGesture() throws Exception {
		manager();
		String p = project("手势项目", 1);
		task(p, "任务甲", managerId, LATER);
		task(p, "任务乙", managerId, LATER);
		post("finishTask.action", "taskId", task(p, "任务丙", managerId, LATER));
		launch(managerPhone);
		device.tap("我的任务");
		device.waitFor(() -> showing("任务乙"));
		int width = device.find("myTaskList").getWidth();

		// A drag along x of a third of the width and another of 150 along y must each leave the
		// row closed; only swipeLeft opens it.
		drag("myTaskList", row("myTaskList", "任务甲"), width / 3f, 0);
		drag("myTaskList", row("myTaskList", "任务甲"), 0, 150);
		assertFalse(open("任务甲"));
		swipeLeft("myTaskList", "任务甲");
		assertTrue(open("任务甲"));
		// a touch on another row only closes the open one
		swipeLeft("myTaskList", "任务乙");
		assertFalse(open("任务甲") || open("任务乙"));
		swipeLeft("myTaskList", "任务乙");
		assertTrue(open("任务乙"));
		// Dragging the open row by a third of the width closes it and opens no new screen.
		drag("myTaskList", row("myTaskList", "任务乙"), width / 3f, 0);
		assertFalse(open("任务乙"));
		assertEquals("MyTaskActivity", top());

		// On the finished tab, swiping does not open a row, as it has no complete action, and a
		// drag of zero acts as a tap that opens the task's detail.
		device.tap("datacenter_classlayout");
		device.tap("已完成");
		swipeLeft("myTaskList", "任务丙");
		assertEquals("MyTaskActivity", top());
		assertFalse(open("任务丙"));
		drag("myTaskList", row("myTaskList", "任务丙"), 0, 0);
		assertTrue(device.waitFor(() -> showing("任务丙  (完成)")));
	}

	/** The task's name line and its action, on its detail screen as the app's user sees them. */
	private String detail(String projectId, String taskId) {
		device.start(new Intent(device.app, TaskDetailActivity.class).putExtra("taskId", taskId).putExtra("projectId", projectId));
		TextView name = (TextView) device.find("task_name");
		// The status in brackets appears only once the task has loaded, so the texts are read only
		// after it shows.
		device.waitFor(() -> name.getText().toString().contains("("));
		return name.getText() + "|" + ((TextView) device.find("operate_textView")).getText();
	}

	@Test
	public void statusAndGradeTextsForPrincipalAndOthers() throws Exception {
		manager();
		String p = post("androidSchemeCenter/createByps.action", "projectName", "状态项目", "projectcontent", "",
				"projectStartDate", "2020-01-01 09:00", "projectEndDate", LATER, "schemeId", "38").getString("projectId");
		String phone = colleague("冯同事");
		String performer = login(phone);
		login(managerPhone);
		JSONArray tasks = post("showProjectTask.action", "projectId", p).getJSONArray("taskList");
		String[] t = new String[4];
		// t[0] stays undispatched, while t[1] to t[3] are started with 冯同事 as performer and
		// priorities 2 to 4.
		for (int i = 0; i < 4; i++) {
			t[i] = tasks.getJSONObject(i).getString("taskId");
			if (i > 0)
				post("startTask.action", "taskId", t[i], "userId", performer, "taskExpectedStartDate", "2020-01-01 09:00",
						"taskExpectedEndDate", LATER, "taskWorkingHours", "8", "priority", String.valueOf(i + 1));
		}
		String p2 = project("差评项目", 1);
		String bad = task(p2, "返工", performer, LATER);
		login(phone);
		// As 冯同事, t[2], t[3] and bad are finished, while t[1] stays in progress.
		for (String done : new String[] { t[2], t[3], bad })
			post("finishTask.action", "taskId", done);
		login(managerPhone);
		// Grade 1 shows as 好评 and grade 2 as 差评; t[2] stays ungraded.
		post("gradeTask.action", "taskId", t[3], "grade", "1");
		post("gradeTask.action", "taskId", bad, "grade", "2");

		launch(managerPhone);
		// As principal, the manager may dispatch an undispatched task or grade a finished one;
		// every other state has no action.
		assertEquals("关键词研究  (未派发)|派发", detail(p, t[0]));
		assertEquals("开户与搭建  (进行中)|", detail(p, t[1]));
		assertEquals("创意撰写  (完成)|评价", detail(p, t[2]));
		assertEquals("数据优化  (好评)|", detail(p, t[3]));
		assertEquals("返工  (差评)|", detail(p2, bad));

		launch(phone);
		// As performer, the colleague may only finish the in-progress task, and after that it
		// shows no action.
		assertEquals("关键词研究  (未派发)|", detail(p, t[0]));
		assertEquals("开户与搭建  (进行中)|完成", detail(p, t[1]));
		device.tap("operate_layout");
		device.tap("确定");
		assertTrue(device.waitFor(() -> showing("开户与搭建  (完成)")));
		assertEquals("", ((TextView) device.find("operate_textView")).getText().toString());
		assertEquals("创意撰写  (完成)|", detail(p, t[2]));
		assertEquals("数据优化  (好评)|", detail(p, t[3]));
		assertEquals("返工  (差评)|", detail(p2, bad));
	}
}
