package com.nortevia.centres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.base.QHApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The data centre tab: the projects finished (archived), by project class, and one in detail. */
public class DataCentreTest extends CentreTest {

	/**
	 * A project of the class that the manager makes and finishes, as in the work centre, with tasks
	 * given as name and grade pairs, each done by the manager, graded and commented on; only the first
	 * has a content.
	 */
	private void archived(String classId, String name, String... tasks) throws Exception {
		String id = post("androidSchemeCenter/createBycs.action", "projectClassId", classId, "projectName", name,
				"projectStartDate", "2030-01-01 09:00", "projectEndDate", "2030-02-01 18:00").getString("projectId");
		String me = ((QHApplication) device.app).getCurrentUserId();
		for (int i = 0; i < tasks.length; i += 2) {
			List<String> task = new ArrayList<String>(Arrays.asList("projectId", id, "userId", me, "taskName", tasks[i],
					"taskWorkingHours", "6", "priority", String.valueOf(i / 2 + 1),
					"taskExpectedStartDate", "2030-01-02 09:00", "taskExpectedEndDate", "2030-01-03 18:00"));
			if (i == 0) // the app leaves an empty content out
				task.addAll(Arrays.asList("taskContent", "按稿执行"));
			post("createTask.action", task.toArray(new String[0]));
			String taskId = post("showProjectTask.action", "projectId", id).getJSONArray("taskList")
					.getJSONObject(i / 2).getString("taskId");
			post("finishTask.action", "taskId", taskId);
			post("gradeTask.action", "taskId", taskId, "grade", tasks[i + 1]);
			post("comment.action", "taskId", taskId, "content", tasks[i] + "已验收");
		}
		post("finish.action", "projectId", id);
	}

	/** After the project classes failed to load, the refresh button asks for them again. */
	@Test
	public void refreshAfterAFailureLoadsTheClassesAgain() throws Exception {
		openAsNewManager();
		archived("1", "推广归档");
		serverDown();
		device.tap("数据中心");
		assertTrue(device.waitFor(() -> seen().contains("重新加载")));
		serverBack();
		click("重新加载");
		assertTrue(device.waitFor(() -> seen().contains("推广归档")));
	}

	/** A tab that comes back (数据中心, 我) asks through the request threads it already has. */
	@Test
	public void tabsComingBackTakeNoNewRequestThreads() throws Exception {
		openAsNewManager();
		device.tap("数据中心");
		device.tap("我");
		device.tap("数据中心");
		tapsTakeNoNewRequestThreads("我", "数据中心");
	}

	@Test
	public void archivedProjectsByClassWithPopupAndPull() throws Exception {
		openAsNewManager();
		archived("1", "推广归档");
		archived("3", "研发归档");
		device.tap("数据中心");
		assertTrue(device.waitFor(() -> seen().contains("推广归档")));
		assertFalse(seen().contains("研发归档"));
		device.tap("datacenter_classlayout");
		device.pick("popupwindow_list", 2);
		assertTrue(device.waitFor(() -> seen().contains("研发归档")));
		assertTrue(seen().contains("产品研发"));
		assertFalse(seen().contains("推广归档"));
		archived("3", "研发归档二");
		device.pull("datacenter_listview");
		assertTrue(device.waitFor(() -> seen().contains("研发归档二")));
	}

	@Test
	public void archivedProjectShowsTasksGradesAndComments() throws Exception {
		String phone = openAsNewManager();
		archived("2", "官网改版", "首页设计", "1", "后台开发", "2");
		device.tap("数据中心");
		device.tap("datacenter_classlayout");
		device.pick("popupwindow_list", 1);
		assertTrue(device.waitFor(() -> seen().contains("官网改版")));
		device.pick("datacenter_listview", 1);
		assertTrue(device.waitFor(() -> "DataDetailActivity".equals(top()) && seen().contains("1.首页设计")));
		assertTrue(device.texts().containsAll(Arrays.asList("官网改版", phone, "2030-01-01 09:00:00", "2030-02-01 18:00:00",
				"按稿执行", "2030-01-02 09:00:00 至 2030-01-03 18:00:00", "首页设计已验收")));
		assertEquals("项目开始时间:", ((TextView) device.find("datadetail_startDate_title")).getText().toString());
		assertEquals("2030-01-01 09:00:00", ((TextView) device.find("datadetail_startDate")).getText().toString());
		assertEquals("项目结束时间:", ((TextView) device.find("datadetail_enddate_title")).getText().toString());
		ListView tasks = (ListView) device.find("datadetail_Tasklist");
		assertEquals(R.drawable.grade1, grade(tasks.getChildAt(0)));
		drag(tasks, 0, -tasks.getChildAt(0).getHeight());
		assertTrue(device.texts().containsAll(Arrays.asList("2.后台开发", "后台开发已验收", "无")));
		assertEquals(R.drawable.grade0, grade(tasks.getChildAt(1 - tasks.getFirstVisiblePosition())));
	}

	private static int grade(View task) {
		return shadowOf(task.findViewById(R.id.data_detail_taskgrade).getBackground()).getCreatedFromResId();
	}
}
