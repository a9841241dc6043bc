/*
 * Drives task creation, completion, grading, dispatch and deletion through the project detail and
 * 我的任务 screens, checking each screen's state and the task data the server returns afterwards.
 * Tests set up projects and tasks by server posts, open the app as the manager, and reach the task
 * form via openProject or openMyTasks; fillTask and relate then fill DistributedTaskActivity and
 * wait for it to leave or return. Several tests change a task from the server while a screen
 * holding it is open, to check the refusal the app shows. tasksOf and taskOnServer read back what
 * was saved.
 */
package com.nortevia.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.nortevia.activity.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs 16-18 and 22-30: tasks, in a project and in 我的任务. */
public class TaskJobsTest extends WorkTest {

	private void openProject(String name) {
		device.tap("我的项目");
		device.waitFor(() -> showing(name));
		device.pick("projectList", row("projectList", name));
		device.waitFor(() -> showing(name + "(进行中)"));
	}

	private void openMyTasks(String shown) {
		device.tap("我的任务");
		// Matches the text anywhere on the screen, so the caller may pass a task name or a title.
		device.waitFor(() -> device.texts().toString().contains(shown));
	}

	/** Fills the task form and confirms it; the screen leaves about two seconds later. */
	private void fillTask(String name, String performer) {
		// A null name leaves the field untouched, as for a scheme task whose name is locked; a
		// null performer keeps the form's own, which the tests show to be the manager.
		if (name != null)
			device.type("taskName", name);
		if (performer != null) {
			device.tap("textView");
			device.pick("dropdown_list", row("dropdown_list", performer));
		}
		// End time and work hours are always overwritten, so 6 replaces the 8 hours a scheme task
		// comes with.
		device.type("end_time", LATER);
		device.type("work_hour", "6");
		device.tap("ensure_layout");
		// Returns only once the form has gone, so callers assert on the screen beneath it.
		device.waitFor(() -> !"DistributedTaskActivity".equals(top()));
	}

	/** Links the task in the form to one of my projects. */
	private void relate(String project) {
		device.tap("relatedProjects_layout");
		device.waitFor(() -> showing(project));
		device.pick("relatedProjectsList", row("relatedProjectsList", project));
		device.tap("确定");
		// Waits to be back on the form after the project picker closes.
		device.waitFor(() -> "DistributedTaskActivity".equals(top()));
	}

	private String tasksOf(String projectId) throws Exception {
		return post("showProjectTask.action", "projectId", projectId).getJSONArray("taskList").toString();
	}

	@Test
	public void addTasksToProjectForMemberAndMyself() throws Exception {
		openAsManager();
		String p = project("分工项目", 1);
		colleague("钱七");
		openProject("分工项目");
		device.tap("派发任务");
		// In a project without tasks the form suggests priority 1; the second task gets 2, as the
		// server check below shows.
		assertEquals("1", ((TextView) device.find("priority")).getText().toString());
		fillTask("给同事的任务", "钱七");
		assertTrue(device.waitFor(() -> showing("给同事的任务  (进行中)")));
		assertTrue(showing("钱七"));

		device.tap("自建任务");
		// With no performer picked, 自建任务 makes the manager the performer.
		fillTask("我自己的任务", null);
		assertTrue(device.waitFor(() -> showing("我自己的任务  (进行中)")));
		JSONArray tasks = post("showProjectTask.action", "projectId", p).getJSONArray("taskList");
		assertEquals(2, tasks.length());
		assertEquals(2, tasks.getJSONObject(1).getInt("priority"));
		assertEquals(managerId, tasks.getJSONObject(1).getJSONObject("performer").getString("userId"));
	}

	@Test
	public void deleteTaskBySwiping() throws Exception {
		openAsManager();
		String p = project("删任务的项目", 1);
		task(p, "多余的任务", managerId, LATER);
		openProject("删任务的项目");
		swipeLeft("project_list", "多余的任务");
		device.tap("delete_action");
		assertTrue(showing("确定删除吗？"));
		device.tap("确定");
		assertTrue(device.waitFor(() -> "删除成功！".equals(toast())));
		assertFalse(showing("多余的任务  (进行中)"));
		// The server's task list for the project is now empty.
		assertEquals("[]", tasksOf(p));
	}

	@Test
	public void myTasksUnfinishedAndFinishedOverdueInRed() throws Exception {
		openAsManager();
		String p = project("任务项目", 1);
		// This deadline is in the past, so the task is drawn red; the finished task appears only
		// under 已完成.
		task(p, "过期任务", managerId, "2021-03-01 18:00");
		task(p, "未到期任务", managerId, LATER);
		post("finishTask.action", "taskId", task(p, "做完的任务", managerId, LATER));
		openMyTasks("未到期任务");
		assertTrue(showing("未完成") && showing("过期任务") && !showing("做完的任务"));
		assertEquals(Color.parseColor("#E53935"), ((TextView) rowView("myTaskList", "过期任务").findViewById(R.id.task_name)).getCurrentTextColor());
		assertEquals(Color.parseColor("#333333"), ((TextView) rowView("myTaskList", "未到期任务").findViewById(R.id.task_name)).getCurrentTextColor());

		device.tap("datacenter_classlayout");
		device.tap("已完成");
		assertTrue(showing("做完的任务"));
		assertFalse(showing("过期任务") || showing("未到期任务"));
	}

	@Test
	public void completeMyTaskFromTheList() throws Exception {
		openAsManager();
		String p = project("任务项目", 1);
		String first = task(p, "任务甲", managerId, LATER);
		String second = task(p, "任务乙", managerId, LATER);
		openMyTasks("任务乙");
		swipeLeft("myTaskList", "任务乙");
		device.tap("complete_action");
		assertTrue(showing("确定完成该任务？"));
		device.tap("确定");
		// The row leaves the list as soon as the dialog is confirmed, before the server replies,
		// so the wait below polls the server.
		assertFalse(showing("任务乙"));
		assertTrue(showing("任务甲"));
		device.waitFor(() -> {
			try {
				// Status 2 is a finished task and 1 one in progress; a failed read counts as not
				// yet.
				return "2".equals(taskOnServer(second).getString("taskStatus"));
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("2", taskOnServer(second).getString("taskStatus"));
		assertEquals("1", taskOnServer(first).getString("taskStatus"));

		post("finishTask.action", "taskId", first); // finished meanwhile, from the web
		swipeLeft("myTaskList", "任务甲");
		device.tap("complete_action");
		device.tap("确定");
		// Finishing a task that is already finished is refused, and the app shows its network
		// failure toast.
		assertTrue(device.waitFor(() -> "操作失败，请检查网络".equals(toast())));
	}

	@Test
	public void createTaskForMyselfLinkedToProjectOrNewProject() throws Exception {
		openAsManager();
		String p = project("已有项目", 1);
		task(p, "已有任务", managerId, LATER);
		openMyTasks("已有任务");
		device.tap("btn_createTask");
		device.tap("自建任务");
		relate("已有项目");
		assertEquals("已有项目", ((TextView) device.find("relatedProjects")).getText().toString());
		// Linked to a project that has one task, the form suggests priority 2, one past that task.
		assertEquals("2", ((TextView) device.find("priority")).getText().toString());
		fillTask("关联的任务", null);
		assertTrue(device.waitFor(() -> "MyTaskActivity".equals(top()) && showing("关联的任务")));
		assertTrue(tasksOf(p).contains("关联的任务"));

		device.tap("btn_createTask");
		device.tap("自建任务");
		device.tap("relatedProjects_layout");
		// From the project picker, operate_layout opens the new-project form, and saving it
		// returns to the task form with that project linked.
		device.tap("operate_layout");
		device.type("schemecenter_directoffice_projectname", "任务的新项目");
		device.type("schemecenter_directoffice_enddate", LATER);
		device.tap("ensure_layout");
		assertTrue(device.waitFor(() -> "DistributedTaskActivity".equals(top())));
		assertEquals("任务的新项目", ((TextView) device.find("relatedProjects")).getText().toString());
		fillTask("新项目的任务", null);
		assertTrue(device.waitFor(() -> showing("新项目的任务")));
		// The pattern checks that the new project is listed with the manager as its principal.
		assertTrue(post("index.action").toString().matches(".*任务的新项目\",\"principal\":\\{\"userId\":" + managerId + ".*"));
	}

	@Test
	public void assignNewTaskToColleague() throws Exception {
		openAsManager();
		String p = project("派活项目", 1);
		String colleague = colleague("孙八");
		openMyTasks("我的任务");
		device.tap("btn_createTask");
		device.tap("派发任务");
		relate("派活项目");
		fillTask("孙八的任务", "孙八");
		assertTrue(device.waitFor(() -> "MyTaskActivity".equals(top())));
		login(colleague);
		// The task must be in the colleague's own list as well as in the project.
		assertTrue(post("myTask.action").toString().contains("孙八的任务"));
		login(managerPhone);
		assertTrue(tasksOf(p).contains("孙八的任务"));
	}

	@Test
	public void taskDetailWithComments() throws Exception {
		openAsManager();
		String p = project("详情项目", 1);
		String t = task(p, "看详情的任务", managerId, "2098-05-06 17:00");
		// A comment is posted before opening, so the detail screen has a comment to show.
		post("comment.action", "taskId", t, "content", "先把需求整理好");
		openMyTasks("看详情的任务");
		device.pick("myTaskList", row("myTaskList", "看详情的任务"));
		assertTrue(device.waitFor(() -> showing("先把需求整理好")));
		assertTrue(showing("任务详细") && showing("看详情的任务  (进行中)") && showing("2098-05-06") && showing("完成"));
	}

	@Test
	public void dispatchUndispatchedTask() throws Exception {
		openAsManager();
		String p = post("androidSchemeCenter/createByps.action", "projectName", "方案项目", "projectcontent", "",
				"projectStartDate", "2020-01-01 09:00", "projectEndDate", LATER, "schemeId", "38").getString("projectId");
		colleague("周九");
		openProject("方案项目");
		// dispatched from the web while its form is open, the task is refused and the form says so
		device.pick("project_list", row("project_list", "开户与搭建  (未派发)"));
		assertTrue(device.waitFor(() -> showing("派发")));
		device.tap("派发");
		// Starts the second scheme task from the server after its form is already open, so the
		// form's own dispatch is refused.
		post("startTask.action", "taskId", post("showProjectTask.action", "projectId", p).getJSONArray("taskList")
				.getJSONObject(1).getString("taskId"), "userId", managerId, "taskExpectedStartDate", "2020-01-01 09:00",
				"taskExpectedEndDate", LATER, "taskWorkingHours", "8", "priority", "2");
		device.tap("textView");
		device.pick("dropdown_list", row("dropdown_list", "周九"));
		device.type("end_time", LATER);
		device.tap("ensure_layout");
		// The refusal shows a dialog with the 网络拥堵 message, which 我知道了 closes.
		assertTrue(device.waitFor(() -> showing("网络拥堵，请稍候重试")));
		device.tap("我知道了");
		device.back();
		device.back();
		device.pick("project_list", row("project_list", "关键词研究  (未派发)"));
		assertTrue(device.waitFor(() -> showing("派发")));
		device.tap("派发");
		assertEquals("DistributedTaskActivity", top());
		// A scheme task's name is locked and its hours come prefilled as 8; fillTask(null, ...)
		// keeps the name and sets 6 hours.
		assertFalse(device.find("taskName").isEnabled());
		assertEquals("8", ((TextView) device.find("work_hour")).getText().toString());
		fillTask(null, "周九");
		assertTrue(device.waitFor(() -> showing("关键词研究  (进行中)") && showing("周九")));
		// The pattern checks that 关键词研究 now has status 1, in progress.
		assertTrue(tasksOf(p).matches(".*\"taskName\":\"关键词研究\",\"taskStatus\":\"1\".*"));
	}

	@Test
	public void completeTaskIPerform() throws Exception {
		openAsManager();
		String t = task(project("完成项目", 1), "我来完成", managerId, LATER);
		// The comment carries an uploaded file, whose name the detail must list after finishing.
		post("comment.action", "taskId", t, "content", "见附件", "fileIds", upload("纪要.txt", "周五交付".getBytes("UTF-8")));
		openMyTasks("我来完成");
		device.pick("myTaskList", row("myTaskList", "我来完成"));
		device.waitFor(() -> showing("完成"));
		device.tap("operate_layout");
		assertTrue(showing("确定完成该任务？"));
		device.tap("确定");
		assertTrue(device.waitFor(() -> showing("我来完成  (完成)")));
		// After finishing, the action turns into 评价, because the manager is this project's
		// principal as well.
		assertTrue(showing("评价") && showing("纪要.txt"));
		assertEquals("2", taskOnServer(t).getString("taskStatus"));
	}

	@Test
	public void gradeFinishedTask() throws Exception {
		openAsManager();
		String p = project("评价项目", 1);
		String t = task(p, "待评价", managerId, LATER);
		post("finishTask.action", "taskId", t);
		post("comment.action", "taskId", t, "content", "见附件", "fileIds", upload("纪要.txt", "周五交付".getBytes("UTF-8")));
		openProject("评价项目");
		device.pick("project_list", row("project_list", "待评价"));
		assertTrue(device.waitFor(() -> showing("评价")));
		device.tap("operate_layout");
		// 好评 is saved as grade 1, and the grade action disappears once the task is graded.
		device.tap("好评");
		assertTrue(device.waitFor(() -> showing("待评价  (好评)")));
		assertFalse(showing("评价"));
		assertTrue(showing("纪要.txt"));
		// Tapping the now empty action must not offer the grades again.
		device.tap("operate_layout");
		assertFalse(showing("好评"));
		assertEquals("1", taskOnServer(t).getString("grade"));
	}

	@Test
	public void completeInDetailTaskFinishedMeanwhile() throws Exception {
		openAsManager();
		String t = task(project("完成项目", 1), "别处完成", managerId, LATER);
		openMyTasks("别处完成");
		device.pick("myTaskList", row("myTaskList", "别处完成"));
		device.waitFor(() -> showing("完成"));
		// The task is finished from the server after the detail has loaded, so the app's own
		// finish is refused.
		post("finishTask.action", "taskId", t);
		device.tap("operate_layout");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "操作失败，请检查网络".equals(toast())));
	}

	/** Back on the progress dialog and on the form while the new task is sent. */
	@Test
	public void leaveTaskFormWhileItIsSent() throws Exception {
		openAsManager();
		project("离开的项目", 1);
		openMyTasks("我的任务");
		device.tap("btn_createTask");
		device.tap("自建任务");
		relate("离开的项目");
		device.type("taskName", "离开时发的任务");
		device.type("end_time", LATER);
		device.type("work_hour", "6");
		// Confirms directly, runs briefly, then presses back twice, on the progress dialog and
		// then on the form, while the task is still being sent.
		device.find("ensure_layout").performClick();
		device.run(100);
		device.back();
		device.back();
		// Idles the main looper for three seconds, past the form's delay of about two seconds, so
		// any late close has run; the app must end on MyTaskActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("MyTaskActivity", top());
	}
}
