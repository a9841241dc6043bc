/*
 * Drives the scheme centre tab as a manager through the inherited device helper, checking page
 * switching, list contents, the scheme detail screen and projects issued from a scheme. Most tests
 * begin with openSchemeCentre, which logs in, opens the tab and keeps its ViewPager in pager for
 * later checks. The refresh and detail-type tests log in themselves, because they must cut the
 * server off first or start the detail screen straight from an intent. Server state is checked
 * beside the screen by posting actions directly and reading the JSON they return.
 */
package com.nortevia.centres;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.activity.SchemeCenterSchemeDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The scheme centre tab: its four pages, the schemes, their detail and projects made from them. */
public class SchemeCentreTest extends CentreTest {
	/**
	 * Set only by openSchemeCentre, so it is null in tests that do not call it.
	 */
	private ViewPager pager;

	/**
	 * Must run before pager or usages is used, because the ViewPager is looked up only after the
	 * tab tap has put it on screen.
	 */
	private void openSchemeCentre() throws Exception {
		openAsNewManager();
		device.tap("方案中心");
		pager = (ViewPager) device.find("scheme_center_viewPager");
	}

	/**
	 * Reads the first public scheme's usage count from its label, parsing what follows the first
	 * colon, so "...:12" gives 12. With no colon, indexOf gives -1 and the whole text is parsed,
	 * which throws NumberFormatException unless it is all digits.
	 */
	private int usages() {
		String text = ((TextView) onScreen("schemecenter_pef_item_useNum")).getText().toString();
		return Integer.parseInt(text.substring(text.indexOf(':') + 1));
	}

	/**
	 * Runs with native graphics so that the company radio label is measured as drawn and its line
	 * count means something.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void pagesFollowTheirRadioButtonsAndSwipes() throws Exception {
		openSchemeCentre();
		RadioGroup radios = (RadioGroup) device.find("scheme_center_radiogroup");
		device.tap("MPEF");
		assertEquals(2, pager.getCurrentItem());
		// A leftward drag of 60% of the width moves one page on, from 2 to 3, and the radio group
		// must follow to the company button.
		drag(pager, -pager.getWidth() * 0.6f, 0);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(R.id.scheme_center_company, radios.getCheckedRadioButtonId());
		// Two rightward drags move back two pages, from 3 to 1, which selects the PEF button.
		drag(pager, pager.getWidth() * 0.6f, 0);
		drag(pager, pager.getWidth() * 0.6f, 0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.id.scheme_center_pef, radios.getCheckedRadioButtonId());
		assertEquals(1, ((TextView) device.find("scheme_center_company")).getLineCount());
		// Leaving for the work centre and coming back must start no new request threads, and
		// afterwards the pager must still hold all four pages.
		tapsTakeNoNewRequestThreads("工作中心", "方案中心");
		assertEquals(4, ((ViewPager) device.find("scheme_center_viewPager")).getAdapter().getCount());
	}

	@Test
	public void spefSchemesOpenTheirOwnDetail() throws Exception {
		openSchemeCentre();
		ListView list = (ListView) onScreen("executionList");
		String[] names = { "SPEF推广-微信", "SPEF推广-百度", "SPEF成交-淘宝" };
		// Rows 1, 5 and 7 must hold the names at the same index in names. setSelection scrolls
		// each row into view, and getChildAt is offset by the first visible position because the
		// ListView's children are only its visible rows.
		int[] rows = { 1, 5, 7 };
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			list.setSelection(row);
			device.run(100);
			View item = list.getChildAt(row - list.getFirstVisiblePosition());
			String name = ((TextView) item.findViewById(R.id.schemeName)).getText().toString();
			assertEquals(names[i], name);
			item.findViewById(R.id.imageLayout).performClick();
			// Both conditions are required, so a detail screen showing some other scheme fails;
			// the name is the failure message.
			assertTrue(name, device.waitFor(() -> "SchemeCenterSchemeDetailActivity".equals(top()) && seen().contains(name)));
			// Returning to the list lets the next row be scrolled and tapped.
			device.back();
		}
	}

	@Test
	public void publicSchemesRefreshOnPullAndShowOnTheMpefPage() throws Exception {
		openSchemeCentre();
		device.tap("PEF");
		assertEquals("SPEF成交-营销型网站", ((TextView) onScreen("schemecenter_pef_item_schemeName")).getText().toString());
		int before = usages();
		// Issuing a project from scheme 37 straight to the server must raise the shown count by
		// one, so scheme 37 has to be the first public scheme. The new count appears only after
		// the pull-to-refresh.
		post("androidSchemeCenter/createByps.action", "schemeId", "37", "projectName", "拉新");
		device.pull("schemecenter_companyscheme_listView");
		assertTrue(device.waitFor(() -> usages() == before + 1));
		device.tap("MPEF");
		assertTrue(seen().contains("SPEF成交-营销型网站"));
	}

	@Test
	public void companySchemesLeadToProjects() throws Exception {
		openSchemeCentre();
		device.tap("企业方案");
		// Both company schemes must have loaded before the issue button is used.
		assertTrue(device.waitFor(() -> seen().containsAll(asList("企业推广方案", "月度例会"))));
		click("定向下发");
		assertEquals("企业推广方案", ((TextView) device.find("schemecenter_directoffice_projectname")).getText().toString());
		// The date picker's month is zero-based, so 11 with day 31 sets the last day of the year,
		// far ahead of any run.
		device.tap("schemecenter_directoffice_enddate");
		((DatePicker) device.find("dialog_date_picker")).updateDate(2099, 11, 31);
		// Two confirmations are tapped, the date dialog's and then the form's, before the project
		// screen opens.
		device.tap("确定");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "ProjectDetailAndMemberActivity".equals(top())));
		// The new project's id comes from the intent that started the project screen and is used
		// to ask the server for the project; it must carry the scheme's name and three tasks.
		JSONObject shown = post("showProjectTask.action", "projectId", device.top().getIntent().getStringExtra("projectId"));
		assertEquals("企业推广方案", shown.getJSONObject("project").getString("projectName"));
		assertEquals(3, shown.getJSONArray("taskList").length());
	}

	@Test
	public void schemeDetailShowsTheSchemeAndItsTasks() throws Exception {
		openSchemeCentre();
		device.tap("PEF");
		click("查看详情");
		assertEquals("SchemeCenterSchemeDetailActivity", top());
		// The task count is waited on because the detail loads after the screen opens, and the
		// other texts are checked only once it has arrived.
		assertTrue(device.waitFor(() -> seen().contains("任务数:5")));
		assertTrue(seen().containsAll(asList("SPEF成交-营销型网站", "总工时: 96", "需求调研", "总工时:8", "　　确定目标客户与卖点")));
		// The hours labels use an ASCII colon, so the full-width form must appear nowhere.
		assertFalse(seen().contains("工时："));
	}

	@Test
	public void projectMadeFromAPublicSchemeTakesItsTasks() throws Exception {
		openSchemeCentre();
		device.tap("PEF");
		click("定向下发");
		assertEquals("SPEF成交-营销型网站", ((TextView) device.find("schemecenter_directoffice_projectname")).getText().toString());
		device.tap("schemecenter_directoffice_enddate");
		((DatePicker) device.find("dialog_date_picker")).updateDate(2099, 11, 31);
		device.tap("确定");
		device.tap("确定");
		assertTrue(device.waitFor(() -> "ProjectDetailAndMemberActivity".equals(top())));
		// The success toast is read right after the screen change.
		assertEquals("创建项目成功!", toast());
		JSONObject shown = post("showProjectTask.action", "projectId", device.top().getIntent().getStringExtra("projectId"));
		assertEquals("SPEF成交-营销型网站", shown.getJSONObject("project").getString("projectName"));
		JSONArray tasks = shown.getJSONArray("taskList");
		assertEquals(5, tasks.length());
		// The first task of the project keeps the scheme's first task, so order is carried over.
		assertEquals("需求调研", tasks.getJSONObject(0).getString("taskName"));
	}

	/** A scheme page that failed to load loads again from its refresh button. */
	@Test
	public void failedPagesLoadAgainFromTheirRefreshButton() throws Exception {
		openAsNewManager();
		// The server is cut before the tab opens, so the PEF page's first load fails and shows the
		// reload button.
		serverDown();
		device.tap("方案中心");
		device.tap("PEF");
		assertTrue(device.waitFor(() -> seen().contains("重新加载")));
		serverBack();
		click("重新加载");
		assertTrue(device.waitFor(() -> seen().contains("SPEF成交-营销型网站")));
		// The server is cut again for the company page, since the PEF page has already loaded and
		// would not show the failure.
		serverDown();
		device.tap("企业方案");
		assertTrue(device.waitFor(() -> seen().contains("重新加载")));
		serverBack();
		click("重新加载");
		assertTrue(device.waitFor(() -> seen().contains("企业推广方案")));
	}

	/** A scheme of the company type is asked of the company's schemes, any other of the public ones. */
	@Test
	public void detailAsksForTheSchemeOfItsType() throws Exception {
		openAsNewManager();
		// The first company scheme's id is fetched from the server, so the test does not depend on
		// a fixed id.
		String companySchemeId = post("androidSchemeCenter/companySchemeList.action").getJSONArray("companySchemes")
				.getJSONObject(0).getString("id");
		device.start(new Intent(device.app, SchemeCenterSchemeDetailActivity.class).putExtra("schemeId", companySchemeId)
				.putExtra("schemeType", "companyScheme"));
		assertTrue(device.waitFor(() -> seen().contains("企业推广方案")));
		device.back();
		// The same id 44 fails when asked for as a company scheme and shows the public scheme's
		// title when no type is given, so the type alone picks which list is asked.
		device.start(new Intent(device.app, SchemeCenterSchemeDetailActivity.class).putExtra("schemeId", "44")
				.putExtra("schemeType", "companyScheme"));
		assertTrue(device.waitFor(() -> seen().contains("加载失败")));
		assertFalse(seen().contains("新产品研发"));
		device.back();
		device.start(new Intent(device.app, SchemeCenterSchemeDetailActivity.class).putExtra("schemeId", "44"));
		assertTrue(device.waitFor(() -> seen().contains("新产品研发")));
	}
}
