/*
 * Shows one member's unfinished tasks, using the userId passed in the intent.
 * memberTaskUnfinishedByVolley posts that id, parses each returned task into list with a timeOut
 * flag taken from its end time, and reports through handler: 1 for failure, 2 to show the list, 3
 * when nothing was found. The refresh button hides the failure layout, shows loading and sends the
 * request again; back closes the screen.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.adapter.NoFinishedTaskAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.entity.ProjectTask;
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

/**

 *	未完成任务

 */

public class NoFinishedTaskActivity extends BaseActivity implements Handler.Callback {
	private String TAG = NoFinishedTaskActivity.class.getSimpleName();
	
	private LinearLayout backLinearLayout;//返回按钮
	private Button bn_refresh;
	
	private LinearLayout failLayout;
	private LinearLayout loadLayout;
	private LinearLayout noContentLayout;
	private ListView listView;
	private NoFinishedTaskAdapter noTaskAdapter;
	private String userId;
	
	private RequestQueue requestQueue;
	private String endTime;
	
	private Handler handler = new Handler(this);
	
	
	/**
	 * Adapter data; each successful request appends to it without clearing it first.
	 */
	private List<ProjectTask> list = new ArrayList<ProjectTask>();

	/**
	 * Runs on the main thread for messages posted by the Volley callbacks; returning false lets
	 * the Handler's own handling run too.
	 */
	public boolean handleMessage(Message msg) {

		if (msg.what == 1) {
			loadLayout.setVisibility(LinearLayout.GONE);
			failLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		if (msg.what == 2) {
			loadLayout.setVisibility(LinearLayout.GONE);
			// A new adapter wraps list on every successful load.
			noTaskAdapter = new NoFinishedTaskAdapter(this, list);
			listView.setAdapter(noTaskAdapter);
		}

		if (msg.what == 3) {
			loadLayout.setVisibility(LinearLayout.GONE);
			failLayout.setVisibility(LinearLayout.GONE);
			// The failure layout is hidden as well, so only the empty view shows.
			noContentLayout.setVisibility(LinearLayout.VISIBLE);
		}

		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.nofinishedtask);
		
		// Read once here; every request, refreshes included, posts this same value.
		userId = getIntent().getStringExtra("userId");
		setHeadTitle("未完成任务");
		failLayout = (LinearLayout) findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
		noContentLayout = (LinearLayout) findViewById(R.id.noContentLayout);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		listView = (ListView) findViewById(R.id.nofinishedTaskList);
		
		backLinearLayout.setOnClickListener(new onClick()); // 返回按钮点击事件
		bn_refresh.setOnClickListener(new onClick());
		
		memberTaskUnfinishedByVolley();
	}

	
	private void memberTaskUnfinishedByVolley() {
		// The id travels as a parameter map on the POST.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("userId", userId);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.POST, UrlAddress.companyMembreTaskUnfinished,
		        new Response.Listener<JSONObject>(){
					public void onResponse(JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("taskList");
							if(array.length() > 0){
								for(int i=0;i<array.length();i++){
									JSONObject j = (JSONObject) array.get(i);
									ProjectTask projectTask = new ProjectTask();
									projectTask.setTaskId(j.getString("taskId"));
									projectTask.setTaskName(j.getString("taskName"));
									projectTask.setPlan_start_time(j.getString("taskExpectedStartDate"));
									endTime = j.getString("taskExpectedEndDate");
									projectTask.setPlan_end_time(endTime);
									// No status is read here; every entry gets its timeOut from
									// StringUtil.compareTime on the end time, with T replaced by a
									// space.
									projectTask.setTimeOut(StringUtil.compareTime(StringUtil.replaceTWithSpace(endTime), null));
									list.add(projectTask);
								}
								handler.sendEmptyMessage(2);
								
							}else{
								handler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}},new Response.ErrorListener(){
						public void onErrorResponse(VolleyError error) {
							// 无网络等情况下没有响应
							int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
							// 0 marks a reply with no response, and that value is only logged.
							Log.w("statusCode", statusCode+"");
							Log.w(TAG, "" + error.getMessage());
							// A 419 goes to Catch419 and closes the screen, and message 1 is still
							// sent after it.
							if(statusCode==419){
								Catch419.catch419(NoFinishedTaskActivity.this);
								NoFinishedTaskActivity.this.finish();
							}
							handler.sendEmptyMessage(1);
						}
		}, mMap);

		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * The hardware back key closes the screen the same way as the back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private class onClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				NoFinishedTaskActivity.this.finish();
				break;
			case R.id.bn_refresh:
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				memberTaskUnfinishedByVolley();
				break;
			default:
				break;
			}
		}
	}
}
