/*
 * Exercises the project screens reached from the work centre: listing by class, the company board,
 * creating, finishing, deleting, team membership and recovery after failed loads. Projects and
 * tasks are set up by server posts before or while the app runs, then the test taps through the
 * screens and checks both what is shown and what the server returns. openProject walks from the
 * work centre into one project and waits for its title with the in-progress mark, so the steps
 * after it run on the loaded detail screen.
 */
package com.nortevia.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10-15 and 19-21: projects, from the work centre's 我的项目 and 项目看板. */
public class ProjectJobsTest extends WorkTest {

	private void openProject(String name) {
		device.tap("我的项目");
		device.waitFor(() -> showing(name));
		device.pick("projectList", row("projectList", name));
		// The in-progress mark after the name appears only once the project detail has loaded.
		device.waitFor(() -> showing(name + "(进行中)"));
	}

	private String projectsOnServer(String path) throws Exception {
		// Returns the reply's projects array as a string, so callers can test whether an id or a
		// name appears in it.
		return post(path).getJSONArray("projects").toString();
	}

	@Test
	public void myProjectsByClassWithPullToRefresh() throws Exception {
		openAsManager();
		project("推广甲", 1);
		project("研发乙", 3);
		device.tap("我的项目");
		assertTrue(device.waitFor(() -> showing("研发乙")));
		String shown = device.texts().toString();
		// Classes 1 and 3 land under different headings; the pattern has 销售成交 directly followed by
		// 产品研发, so that heading stays empty between the two.
		assertTrue(shown, shown.matches(".*市场推广, 推广甲, .*销售成交, 产品研发, 研发乙.*"));

		project("研发丙", 3);
		// Pull-to-refresh must fetch the project created after the list was first shown.
		device.pull("projectList");
		assertTrue(device.waitFor(() -> showing("研发丙")));
	}

	@Test
	public void projectBoardShowsTheCompanysProjects() throws Exception {
		openAsManager();
		project("我的项目一", 1);
		login(colleague("同事"));
		// This project is created in the colleague's session: the board must list it, while 我的项目
		// must not.
		project("同事的项目", 1);
		device.tap("项目看板");
		assertTrue(device.waitFor(() -> showing("同事的项目")));
		assertTrue(showing("公司项目") && showing("我的项目一"));

		device.back();
		device.tap("我的项目");
		assertTrue(device.waitFor(() -> showing("我的项目一")));
		assertFalse(showing("同事的项目"));
	}

	@Test
	public void createBlankProject() throws Exception {
		openAsManager();
		device.tap("我的项目");
		device.tap("operate_layout");
		assertEquals("SchemeCenterDirectOfficeActivity", top());
		// The creation form shows the 市场推广 class and not 销售成交.
		assertTrue(showing("市场推广") && !showing("销售成交"));
		device.type("schemecenter_directoffice_projectname", "新项目");
		device.type("schemecenter_directoffice_enddate", LATER);
		device.tap("ensure_layout");
		assertTrue(device.waitFor(() -> showing("新项目(进行中)")));
		assertEquals("创建项目成功!", toast());
		// The server's active project list must now include the new project.
		assertTrue(projectsOnServer("index.action").contains("新项目"));
	}

	@Test
	public void projectShowsItsTasks() throws Exception {
		openAsManager();
		String p = project("带任务的项目", 1);
		task(p, "第一个任务", managerId, LATER);
		String colleagueId = login(colleague("王五"));
		login(managerPhone);
		task(p, "第二个任务", colleagueId, "2098-06-01 18:00");
		openProject("带任务的项目");
		assertTrue(device.waitFor(() -> showing("第二个任务  (进行中)")));
		// The colleague's end time is shown with seconds, as 18:00:00.
		assertTrue(showing("第一个任务  (进行中)") && showing("王五") && showing("2098-06-01 18:00:00"));
	}

	@Test
	public void finishProject() throws Exception {
		openAsManager();
		String p = project("要完成的项目", 2);
		openProject("要完成的项目");
		device.tap("operate_layout");
		device.tap("完成");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "MyProjectActivity".equals(top())));
		assertEquals("操作成功！", toast());
		assertFalse(projectsOnServer("index.action").contains(p));
		// Once finished, the project leaves the active list and appears in the archive for its
		// class.
		assertTrue(post("archive/findByProjectClassId.action").toString().contains("要完成的项目"));
	}

	@Test
	public void deleteProject() throws Exception {
		openAsManager();
		String p = project("要删除的项目", 2);
		openProject("要删除的项目");
		device.tap("operate_layout");
		device.tap("删除");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "MyProjectActivity".equals(top())));
		assertEquals("删除成功！", toast());
		assertFalse(projectsOnServer("index.action").contains(p));
		// Lets the app run on before checking that the deleted project has left the list.
		device.run(500);
		assertFalse(showing("要删除的项目"));
	}

	@Test
	public void teamAddAndRemoveMember() throws Exception {
		openAsManager();
		String p = project("团队项目", 1);
		// 赵六 joins the company but not the project, so the add list offers him while the team list
		// lacks him.
		colleague("赵六");
		openProject("团队项目");
		device.tap("项目组成员");
		assertTrue(device.waitFor(() -> showing("团队项目")));
		assertFalse(showing("赵六"));

		device.tap("operate_layout");
		device.pick("member_add_list", row("member_add_list", "赵六"));
		assertTrue(showing("确定将赵六加入项目组吗？"));
		device.tap("确定");
		assertTrue(device.waitFor(() -> showing("赵六")));
		JSONArray team = post("findProjectMember.action", "projectId", p).getJSONArray("userSet");
		// The team then holds the manager and 赵六, so two users.
		assertEquals(2, team.length());

		swipeLeft("member_list", "赵六");
		device.tap("member_delete");
		assertTrue(showing("确定删除吗？"));
		device.tap("确定");
		assertTrue(device.waitFor(() -> !showing("赵六")));
		assertEquals("删除成功！", toast());
		assertEquals(1, post("findProjectMember.action", "projectId", p).getJSONArray("userSet").length());
		// Switching between the detail and member tabs must start no new request threads.
		tapsTakeNoNewRequestThreads("projectdetail_tab", "projectmember_tab");
	}

	/** A project that failed to load offers no action, and its refresh button shows it with its tasks. */
	@Test
	public void projectLoadsAgainAfterAFailure() throws Exception {
		openAsManager();
		String p = project("重载的项目", 1);
		task(p, "第一个任务", managerId, LATER);
		device.tap("我的项目");
		device.waitFor(() -> showing("重载的项目"));
		serverDown();
		device.pick("projectList", row("projectList", "重载的项目"));
		assertTrue(device.waitFor(() -> showing("重新加载")));
		device.tap("operate_layout");
		device.back();
		serverBack();
		device.tap("重新加载");
		assertTrue(device.waitFor(() -> showing("第一个任务  (进行中)")));
	}

	/** A member's delete that the server refuses, and a finish that cannot reach it, end their wait. */
	@Test
	public void refusedOrFailedProjectActionsEndTheirWait() throws Exception {
		manager();
		String p = project("别人的项目", 2);
		String mate = colleague("钱七");
		String mateId = login(mate);
		login(managerPhone);
		// The colleague becomes an associate of the manager's project, so they can open it, but
		// the server refuses their delete.
		post("addAssociate.action", "projectId", p, "userId", mateId);
		launch(mate);
		openProject("别人的项目");
		device.tap("operate_layout");
		device.tap("删除");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "操作失败！".equals(toast())));
		// Whichever dialog was shown last, confirm or progress, must be closed once the refusal
		// toast appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the server down, finish fails on the network and must also end its wait.
		serverDown();
		device.tap("operate_layout");
		device.tap("完成");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "操作失败，请检查网络".equals(toast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
