/*
 * Lists projects grouped by project class in an expandable list, loaded with one Volley GET. The
 * "status" intent extra picks the mode: 1 (the default) loads UrlAddress.project and adds a
 * create-project button and child-click navigation, while any other value loads
 * UrlAddress.company_projects under the title 公司项目. The response listener rebuilds groupNameList,
 * groupIdList and childList and sends code 1 (list), 2 (no projects) or 3 (load failure).
 * handleMessage then switches the loading, list, empty and failure views. init, pull refresh and
 * the retry button all reload through getJSONByVolley.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.adapter.MyExpandableListAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.entity.Project;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 个人项目及公司项目所有的列表
 * 
 */

public class MyProjectActivity extends BaseActivity implements
		MyExpandableListView.ExpandableListViewListener {
	private ExpandableListView listView;
	private ExpandableListAdapter mAdapter;
	private Button bn_refresh;
    private LinearLayout operateLayout;
    private LinearLayout noContentLayout;
    private LinearLayout failLayout;
    private LinearLayout loadLayout;
    private RequestQueue requestQueue;
	/**
	 * Set from the "status" extra in init; operateLayout is looked up only when it is 1.
	 */
	private int status;
	private String title = "项目";
	/**
	 * groupNameList, groupIdList and childList are parallel: index k gives a class's name, its id
	 * and its list of projects.
	 */
	private ArrayList<String> groupNameList = new ArrayList<String>();
	private List<String> groupIdList = new ArrayList<String>();
	private ArrayList<List<Project>> childList = new ArrayList<List<Project>>();
	private LinearLayout backLinearLayout;
	private boolean isFresh = false;
    private String url;
	@Override
	public boolean handleMessage(Message msg) {
		// Code 1 builds a new adapter on every load and expands the first three groups.
		if (msg.what == 1) {
			loadLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// operateLayout exists only in status 1 mode, so it is touched only then.
			if (status == 1) {
				operateLayout.setVisibility(View.VISIBLE);
			}
			mAdapter = new MyExpandableListAdapter(MyProjectActivity.this,
					groupNameList, childList);
			listView.setAdapter(mAdapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			listView.setGroupIndicator(null);
			listView.expandGroup(0);
			listView.expandGroup(1);
			listView.expandGroup(2);

		}
		// Sent when the projects array is empty, even if project classes were returned.
		if (msg.what == 2) {
			listView.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
			if (status == 1) {
				operateLayout.setVisibility(View.VISIBLE);
			}
			noContentLayout.setVisibility(View.VISIBLE);
		}

		// Sent for any network or HTTP error; the bn_refresh button on failLayout starts a new
		// request.
		if (msg.what == 3) {
            listView.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.workcenter_project);
		init();
	}

	private void init() {
		// Defaults to 1 when the extra is absent, so callers that pass nothing get the personal
		// list.
		status = getIntent().getIntExtra("status", 1);
        noContentLayout = (LinearLayout) findViewById(R.id.noContentLayout);
        failLayout = (LinearLayout) findViewById(R.id.view_load_fail);
        loadLayout = (LinearLayout) findViewById(R.id.view_loading);
        bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
        backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
        backLinearLayout.setOnClickListener(new onClick());
        bn_refresh.setOnClickListener(new onClick());
        listView = (ExpandableListView) findViewById(R.id.projectList);
        ((MyExpandableListView) listView).setExpandableListViewListener(this);
        if (status == 1) {
			url = UrlAddress.project;
			operateLayout = (LinearLayout) findViewById(R.id.operate_layout);
			((ImageView) operateLayout.findViewById(R.id.operate_imageView))
					.setImageResource(R.drawable.create_project);
			operateLayout.setOnClickListener(new onClick());
			/** 个人项目列表子项点击监听事件 */
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					// The ids are read back from views inside the clicked child row rather than
					// from childList.
					TextView projectIdView = (TextView) v.findViewById(R.id.projectId);
					TextView principalIdView = (TextView) v.findViewById(R.id.principalId);
					String projectId = projectIdView.getText().toString().trim();
					String principalId = principalIdView.getText().toString().trim();
					Intent intent = new Intent(MyProjectActivity.this,
							ProjectDetailAndMemberActivity.class);
					intent.putExtra("projectId", projectId);
					intent.putExtra("principalId", principalId);
					startActivity(intent);
					finish();
					return false;
				}
			});
		} else {
			title = "公司项目";
			url = UrlAddress.company_projects;
		}
		setHeadTitle(title);
		getJSONByVolley();
	}

	/**
	 * 请求参数：无<br>
	 * 返回值：项目名称与项目总进度
	 */
	private void getJSONByVolley() {
        JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
					public void onResponse(JSONObject response) {
						if (MyProjectActivity.this != null) {
                            try {
                                // All three lists are cleared before parsing so a refresh replaces
                                // the old content; they stay cleared even if parsing then fails.
                                groupNameList.clear();
                                groupIdList.clear();
                                childList.clear();
                                // Both "projects" and "projectClasses" must be present. A missing
                                // key throws JSONException, which is only printed, so no code is
                                // sent and the loading view stays as it is.
                                JSONArray array = (JSONArray) response.get("projects");
                                JSONArray projectClassArray = (JSONArray) response.get("projectClasses");
                                for (int j = 0; j < projectClassArray.length(); j++){
                                    JSONObject projectClassObject = (JSONObject) projectClassArray.get(j);
                                    groupNameList.add(projectClassObject.getString("projectClassName"));
                                    groupIdList.add(projectClassObject.getString("projectClassId"));
                                    List<Project> list = new ArrayList<Project>();
                                    childList.add(list);
                                }
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        Project project = new Project();
                                        JSONObject j = (JSONObject) array.get(i);
                                        project.setProjectId(j.getString("projectId"));
                                        String projectName = j.getString("projectName");
                                        // Names longer than 12 characters are cut to their first
                                        // 12 characters followed by "..", so a 15-character name
                                        // loses its last 3.
                                        if (projectName.length() > 12) {
                                            String newProjectName = projectName.substring(0, 12)+"..";
                                            project.setProjectName(newProjectName);
                                        }else {
                                            project.setProjectName(projectName);
                                        }
                                        project.setPrincipalId(j.getJSONObject("principal").getString("userId"));
                                        project.setPrincipal(j.getJSONObject("principal").getString("username"));
                                        int total = j.getInt("totalWorkingHours");
                                        int complete = j.getInt("completeWorkingHours");
                                        String ratioString = "0";
                                        if (total != 0) {
                                            // Integer percentage rounded down: 7 complete of 9
                                            // total hours gives 700/9 = 77. A total of 0 keeps "0"
                                            // so there is no division by zero.
                                            ratioString = (complete*100/total)+"";
                                        }
                                        project.setProjectSchedule(ratioString);
                                        String projectClassId = j.getJSONObject("projectClass").getString("projectClassId");
                                        // Each project goes into the group whose id matches its
                                        // class; a project whose class is absent from
                                        // projectClasses appears in no group.
                                        for (int k = 0; k < groupIdList.size(); k++){
                                            if (projectClassId.equals(groupIdList.get(k))){
                                                childList.get(k).add(project);
                                            }
                                        }
                                    }
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when no HTTP response arrived; the
                            // NullPointerException is caught below and also sends code 3.
                            int statusCode = error.networkResponse.statusCode;
                            Log.w("statusCode", statusCode+"");
                            // HTTP 419 is handed to Catch419 and the screen is finished; code 3 is
                            // still sent afterwards.
                            if (statusCode == 419) {
                                Catch419.catch419(MyProjectActivity.this);
                                MyProjectActivity.this.finish();
                            }
                            handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                },
                null
        );
        requestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key and the back button share jumpInterface, so both broadcast before
			// leaving.
			jumpInterface();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 按回退键或者按左上角箭头跳转到上级界面
	 */
	private void jumpInterface() {
		// 按回退键跳转到上级界面
		Intent intent = new Intent();
		// Lets any receiver registered for "workcenter_refresh" react before this screen closes.
		intent.setAction("workcenter_refresh");
		sendBroadcast(intent);
		finish();
	}

	/** 自定义点击事件 */
	private class onClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				jumpInterface();
				break;

			case R.id.operate_layout:
				// 跳转到创建项目页面
				Intent intent = new Intent(MyProjectActivity.this,
						SchemeCenterDirectOfficeActivity.class);
				// "createProject" tells SchemeCenterDirectOfficeActivity which scheme to open, and
				// this list is finished behind it.
				intent.putExtra("schemeType", "createProject");
				startActivity(intent);
				finish();
				break;

			// Hides the failure view and shows loading before requesting again, because
			// handleMessage hides loadLayout only once a result arrives.
			case R.id.bn_refresh:
                failLayout.setVisibility(View.GONE);
                loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onfresh() {
		// Reloads through the same request, so the list is redrawn only when the response ends in
		// code 1 or 2.
		getJSONByVolley();
		isFresh = true;
	}

    @Override
    public void finish() {
        super.finish();
        // Cancels the requests in this queue whose tag is this activity.
        requestQueue.cancelAll(this);
    }

}
