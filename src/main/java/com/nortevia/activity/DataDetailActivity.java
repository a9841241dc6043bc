/*
 * Shows one archived project's details. It reads a scheme id from the launching intent and fetches
 * the archive with a Volley GET. The response parser turns the project header, member names and
 * each task with its comments into fields, then signals a Handler that writes those fields into
 * the views and binds the task list adapter. Parsing and display are linked only by message codes
 * 1 (success) and 2 (failure) and the shared fields. A loading view shows until either message
 * arrives; on failure a retry button hides the fail view, shows loading again and repeats the same
 * request.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.adapter.DataDetailTasklistAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.DataDetailTask;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class DataDetailActivity extends BaseActivity {

	private TextView archiveNameTextView;
	private TextView principalNameTextView;
	private TextView archiveMapUsersTextView;
	private TextView archiveEndDateTextView;
	private TextView archiveStartDateTextView;
	private TextView principalNameTitleTextView;
	private TextView archiveMapUsersTitleTextView;
	private TextView archiveEndDateTitleTextView;
	private TextView archiveStartDateTitleTextView;

	/**
	 * These fields are written in onResponse and read only in handleMessage after message 1, so
	 * they carry the parsed project header from the network callback to the views.
	 */
	private String archivedName; // 数据归档名称
	private String principalName; // 负责人名称
	private String archiveMapUsers; // 项目成员
	private String archiveStartDate; // 项目开始时间
	private String archiveEndDate; // 项目结束时间
	/**
	 * Appended as-is to the detail URL on every request, including each retry.
	 */
	private String schemeId; // 方案ID
	private String cuCompanyId; // 企业ID
	private String userId;

	private LinearLayout loadLayout;
	private LinearLayout failLayout;
	private Button bn_refresh;
	private ListView listview;
	/**
	 * Task rows built by the parser and handed to DataDetailTasklistAdapter; the parser appends to
	 * this list, which is created once with the activity.
	 */
	private List<DataDetailTask> dataDetailTaskItemViews = new ArrayList<DataDetailTask>();
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datadetail);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("数据详细");
		application = (QHApplication) this.getApplication();
		cuCompanyId = application.getCompanyId();
		userId = application.getCurrentUserId();

		failLayout = (LinearLayout) findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		// The retry button lives inside the fail view, so it is looked up from failLayout rather
		// than from the whole layout.
		bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
		// The back button and the retry button share this listener type, which chooses its action
		// by view id.
		bn_refresh.setOnClickListener(new onClick());

		// 隐藏数据中心的资料分类
		LinearLayout datacenter_classlayout = (LinearLayout) findViewById(R.id.datacenter_classlayout);
		datacenter_classlayout.setVisibility(View.GONE);
		// 初始化控件
		archiveNameTextView = (TextView) findViewById(R.id.datadetail_archivedName);
		principalNameTextView = (TextView) findViewById(R.id.datadetail_principalName);
		archiveMapUsersTextView = (TextView) findViewById(R.id.datadetail_associatedUsers);
		archiveEndDateTextView = (TextView) findViewById(R.id.datadetail_enddate);
		archiveStartDateTextView = (TextView) findViewById(R.id.datadetail_startDate);
		principalNameTitleTextView = (TextView) findViewById(R.id.datadetail_principalName_title);
		archiveMapUsersTitleTextView = (TextView) findViewById(R.id.datadetail_associatedUsers_title);
		archiveEndDateTitleTextView = (TextView) findViewById(R.id.datadetail_enddate_title);
		archiveStartDateTitleTextView = (TextView) findViewById(R.id.datadetail_startDate_title);
		listview = (ListView) findViewById(R.id.datadetail_Tasklist);
		listview.setBackgroundColor(Color.WHITE);

		// 获取传入的方案ID
		Intent intent = getIntent();
		// Must be read before getJSONByVolley runs, because the request URL is built from it.
		schemeId = intent.getStringExtra("schemeId");

		LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);

		back_button.setOnClickListener(new onClick());
		// Starts the first load; handleMessage later hides loadLayout whether the load succeeds or
		// fails.
		getJSONByVolley();
	}

	private RequestQueue requestQueue;
	JsonObjectHttpRequest jsonObjectRequest;

	/**
	 * Builds a GET for UrlAddress.data_detail followed by schemeId and queues it; success runs the
	 * parser below, failure posts message 2. A new RequestQueue is created on each call, including
	 * each retry.
	 */
	private void getJSONByVolley() {
		requestQueue = Volley.newRequestQueue(this);

		jsonObjectRequest = new JsonObjectHttpRequest(
				Request.Method.GET,
				UrlAddress.data_detail
						+ schemeId, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A missing key or wrong type in any required field throws JSONException,
						// which stops parsing and posts message 2 instead of 1.
						try {

							// 解析项目的基本信息
							JSONObject archivedProject = response
									.getJSONObject("archivedProject");
							archivedName = archivedProject.getString("name"); // 将数据归档名称赋给全局变量
							JSONObject baseUser = archivedProject
									.getJSONObject("baseUser");
							principalName = baseUser.getString("username"); // 将负责人名称赋给全局变量
							// 遍历出全部的成员，拼接后赋给全局变量
							JSONArray archiveUsers = archivedProject
									.getJSONArray("archiveMapUsers");
							JSONObject archiveMapUser = null;
							JSONObject baseUser_inner = null;
							// Joins member usernames with 、 in array order, so members A then B
							// give A、B; with an empty array archiveMapUsers keeps its earlier
							// value, null on the first load.
							for (int i = 0; i < archiveUsers.length(); i++) {
								archiveMapUser = (JSONObject) archiveUsers
										.get(i);
								baseUser_inner = archiveMapUser
										.getJSONObject("baseUser");
								String username = baseUser_inner
										.getString("username").toString();
								if (i == 0) {
									archiveMapUsers = username;
								} else {
									archiveMapUsers += "、" + username;
								}
							}
							archiveStartDate = StringUtil
									.replaceTWithSpace(archivedProject
											.getString("expectedStartDate")); // 将项目开始时间赋给全局变量
							archiveEndDate = StringUtil
									.replaceTWithSpace(archivedProject
											.getString("expectedEndDate")); // 将项目结束时间赋给全局变量

							// 解析其下的任务
							JSONArray archivedTasks = archivedProject
									.getJSONArray("archivedTasks");
							JSONObject archivedTask = null;
							JSONObject baseUserByPerformerId = null;
							JSONArray archivedTaskComments = null;
							JSONObject archivedTaskComment = null;
							// One DataDetailTask per archived task, each with its own fresh
							// comment list.
							for (int i1 = 0; i1 < archivedTasks.length(); i1++) {
								List<Map<String, Object>> dataDetailTaskItemCommentViews = new ArrayList<Map<String, Object>>();
								DataDetailTask dataDetailTaskItemView = new DataDetailTask();
								archivedTask = (JSONObject) archivedTasks.get(i1);
								// Prefixes a 1-based index, so the first task named X is shown as
								// 1.X.
								dataDetailTaskItemView
										.setName(i1 + 1
												+ "."
												+ archivedTask
														.getString("name"));
								// A task without a performer object (missing key or a value that
								// is not an object) throws here; the catch records a null
								// performer instead of failing the whole page.
								try {
									baseUserByPerformerId = archivedTask
											.getJSONObject("baseUserByPerformerId");
									dataDetailTaskItemView
											.setPerformerUserName(baseUserByPerformerId
													.getString("username"));
								} catch (Exception e) {
									dataDetailTaskItemView
											.setPerformerUserName(null);
								}

								dataDetailTaskItemView
										.setWorkingHours(archivedTask
												.getString("workingHours"));
								// The date range is the start and end joined by 至, each passed
								// through replaceTWithSpace.
								dataDetailTaskItemView
										.setExpectedDate(StringUtil
												.replaceTWithSpace(archivedTask
														.getString("expectedStartDate"))
												+ " 至 "
												+ StringUtil
														.replaceTWithSpace(archivedTask
																.getString("expectedEndDate")));
								// org.json's getString returns the text null for a JSON null, so
								// that case is shown as 无.
								dataDetailTaskItemView
										.setContent(archivedTask
												.getString("content").equals("null") ? "无"
												: archivedTask
														.getString("content"));
								dataDetailTaskItemView
										.setPriority(archivedTask
												.getString("priority"));
								dataDetailTaskItemView
										.setGrade(archivedTask
												.getString("grade"));

								// 解析任务的评论
								archivedTaskComments = archivedTask
										.getJSONArray("archivedTaskComments");
								// Each comment becomes a map with keys content, time and
								// commentUser, which the adapter reads; time is wrapped as (time):
								// for display.
								for (int j = 0; j < archivedTaskComments
										.length(); j++) {
									archivedTaskComment = (JSONObject) archivedTaskComments
											.get(j);
									Map<String, Object> dataDetailTaskItemCommentView = new HashMap<String, Object>();
									dataDetailTaskItemCommentView
											.put("content",
													archivedTaskComment
															.getString("content"));
									dataDetailTaskItemCommentView
											.put("time",
													"("
															+ StringUtil
																	.replaceTWithSpace(archivedTaskComment
																			.getString("time"))
															+ "):");
									dataDetailTaskItemCommentView
											.put("commentUser",
													archivedTaskComment
															.getJSONObject(
																	"baseUserByCommenterUserId")
															.getString(
																	"username"));
									dataDetailTaskItemCommentViews
											.add(dataDetailTaskItemCommentView);
								}
								dataDetailTaskItemView
										.setTaskcomments(dataDetailTaskItemCommentViews);
								dataDetailTaskItemViews
										.add(dataDetailTaskItemView);
							}
							// Reached only after every task and comment parsed without error;
							// message 1 then fills the views on the handler's thread.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// networkResponse is absent when no HTTP response arrived, such as on
							// a timeout or without a connection; the resulting exception is caught
							// and also posts message 2.
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							// A 419 status hands the activity to Catch419 and closes it; message 2
							// is still posted afterwards.
							if (statusCode == 419) {
								Catch419.catch419(DataDetailActivity.this);
								// 注销当前的activity
								finish();
							}
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}

					}
				}, null);
		requestQueue.add(jsonObjectRequest);

	}

	// 将解析出的项目信息和任务列表显示到界面上
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes only after a complete parse, so every field read below is set,
			// except archiveMapUsers when the project has no members.
			if (msg.what == 1) {
				loadLayout.setVisibility(View.GONE);
				// 1.将项目名设置到头部
				archiveNameTextView.setText(archivedName);
				// 2.将负责人名称赋值给负责人文本框
				principalNameTitleTextView.setText("项目负责人:");
				principalNameTextView.setText(principalName);
				// 3.将项目成员赋值给成员的文本框
				archiveMapUsersTitleTextView.setText("项目成员:");
				archiveMapUsersTextView.setText(archiveMapUsers);
				// 4.将项目结束时间赋给相应的文本框
				archiveEndDateTextView.setText(archiveEndDate);
				archiveEndDateTitleTextView.setText("项目结束时间:");
				// 5.将项目开始时间赋给相应的文本框
				archiveStartDateTextView.setText(archiveStartDate);
				archiveStartDateTitleTextView.setText("项目开始时间:");
				DataDetailTasklistAdapter adapter = new DataDetailTasklistAdapter(
						DataDetailActivity.this, dataDetailTaskItemViews);
				listview.setAdapter(adapter);
			}
			// Message 2 covers both parse and network failures; it swaps the loading view for the
			// fail view with its retry button.
			if (msg.what == 2) {
				loadLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shared by the back button and the retry button; the switch on view id selects the action.
	 */
	private class onClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.bn_refresh:
				// Retry restores the loading state before requesting again, so the handler's next
				// message can hide it as on the first load.
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			default:
				break;
			}
		}
	}
}
