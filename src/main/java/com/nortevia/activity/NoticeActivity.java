/*
 * Loads the notices the user has published with a GET to notificationHistory and lists them. The
 * network callbacks fill list and post a code to the handler. handleMessage uses the code to
 * choose the view: 1 binds the list, 2 shows the empty view, 3 shows the failure view. The failure
 * view's refresh button restarts the load. The operate button opens ReleaseNoticeActivity.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.UrlAddress;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的公告，可进入发布公告页面
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private LinearLayout loadLayout, failLayout, noContentLayout;
	private RequestQueue requestQueue;
	/**
	 * Rows bound by SimpleAdapter under the keys "title", "content" and "time".
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	public boolean handleMessage(Message msg) {
		// The loading view is hidden for every message code.
		loadLayout.setVisibility(View.GONE);
		if (msg.what == 1) {
			// A new adapter is built on each successful load.
			listView.setAdapter(new SimpleAdapter(this, list, R.layout.notice_item,
					new String[] { "title", "content", "time" }, new int[] {
							R.id.notice_title, R.id.notice_content, R.id.notice_time }));
		}
		if (msg.what == 2) {
			noContentLayout.setVisibility(View.VISIBLE);
		}
		if (msg.what == 3) {
			failLayout.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.notice);
		setHeadTitle("公告");
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.operate_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.operate_textView)).setText("发布");
		listView = (ListView) findViewById(R.id.notice_list);
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		failLayout = (LinearLayout) findViewById(R.id.view_load_fail);
		noContentLayout = (LinearLayout) findViewById(R.id.noContentLayout);
		((Button) failLayout.findViewById(R.id.bn_refresh)).setOnClickListener(this);
		// The first load starts at creation; later loads start only from the refresh button.
		getJSONByVolley();
	}

	/**
	 * 返回值：notifications [ {notificationTitle, notificationContent, releaseTime} ]
	 */
	private void getJSONByVolley() {
		JsonObjectHttpRequest request = new JsonObjectHttpRequest(
				Request.Method.GET, UrlAddress.notificationHistory,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("notifications");
							// Cleared only after the "notifications" array has been read, so a
							// retry does not append duplicates.
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject j = array.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("title", j.getString("notificationTitle"));
								map.put("content", j.getString("notificationContent"));
								// Replaces the "T" between date and time in an ISO-style timestamp
								// with a space.
								map.put("time", j.getString("releaseTime").replace("T", " "));
								list.add(map);
							}
							// An empty array posts 2, so the page shows the empty view instead of
							// an empty list.
							handler.sendEmptyMessage(list.size() > 0 ? 1 : 2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Status 419 goes to Catch419 and the page closes; code 3 is still posted
						// afterwards.
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 419) {
							Catch419.catch419(NoticeActivity.this);
							finish();
						}
						handler.sendEmptyMessage(3);
					}
				}, null);
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.operate_layout:
			// 发布页面完成或取消后会重新打开本页面
			skipTo(this, ReleaseNoticeActivity.class, null);
			break;
		case R.id.bn_refresh:
			// Swaps the failure view for the loading view before retrying, so handleMessage can
			// hide it again.
			failLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.VISIBLE);
			getJSONByVolley();
			break;
		}
	}
}
