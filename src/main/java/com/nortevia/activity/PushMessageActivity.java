/*
 * Shows the signed-in user's task messages in an expandable list with one group per company, and
 * marks unread ones as read on the server. init reads the company list and user from QHApplication
 * and starts getJSONByVolley. That request's callback rebuilds the parallel group lists, then
 * posts a code to handler, whose handleMessage switches the loading, empty, failure and list views
 * on the main thread. After the list is shown, unread ids go to updateMessageStatusByVolley one
 * second later. Back and the hardware back key both go through jumpInterface, which may first log
 * in again with stored credentials.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.adapter.MessageAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.Company;
import com.nortevia.entity.MessageContent;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.httpUtils.LoginHttpRequest;
import com.nortevia.utils.ACache;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/*
 * 任务信息
 */
public class PushMessageActivity extends BaseActivity implements
		View.OnClickListener, Handler.Callback {

	private LinearLayout backLinearLayout;
	private RequestQueue requestQueue;

	private TextView headText;
	/**
	 * Built with this activity as its Callback, so every code sent by the network listeners is
	 * handled in handleMessage on the thread that created the activity.
	 */
	private Handler handler = new Handler(this);
	private ExpandableListView messageListView;

	private LinearLayout noContentLayout;
	private LinearLayout failLayout;
	private LinearLayout loadLayout;
	private Button bn_refresh;

	/**
	 * childList, groupNameList and groupIdList are kept in step: index k of each describes the
	 * same company, which MessageAdapter relies on to pair a group title with its children.
	 */
	private ArrayList<List<MessageContent>> childList = new ArrayList<List<MessageContent>>();
	private ArrayList<String> groupNameList = new ArrayList<String>();
	private List<Company> companyList;
	private List<String> groupIdList = new ArrayList<String>();
	/**
	 * Ids of messages whose afStatus was 0 in the latest non-empty load; it stays null until a
	 * load returns at least one message.
	 */
	private List<String> markAsRead;

	/**
	 * True unless the starting intent's isFresh extra is exactly "0".
	 */
	private boolean isFresh = false;
	JSONArray array = null;
	HttpEntity entity = null;

	String maxMessageId = null;
	private String cuCompanyId;
	private String userId, lastCompanyId, lastCompanyName, companyManagerId;
	private QHApplication application;
	private ACache mCache;
	HashMap<String, String> mMap;
	private String mobilephone;
	private String password;
	/**
	 * Codes: 1 shows the filled list, 2 the empty view, 3 the failure view, 4 only logs, 100 opens
	 * FourCenterActivity after a re-login, and 101 reports a failed re-login; both 100 and 101
	 * dismiss the progress dialog first.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 100) {
			dismissDialog();
			skipTo(PushMessageActivity.this, FourCenterActivity.class,
					null);
		}
		if (msg.what == 101) {
			dismissDialog();
			Toast.makeText(PushMessageActivity.this, "\u7f51\u7edc\u8fc7\u6162\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5",
					Toast.LENGTH_SHORT).show();
		}
		if (msg.what == 1) {
			loadLayout.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);
			MessageAdapter mAdapter = new MessageAdapter(this, groupNameList,
					childList);
			messageListView.setAdapter(mAdapter);
			// Every group is expanded so each company's messages are visible without tapping.
			for (int i = 0; i < groupNameList.size(); i++) {
				messageListView.expandGroup(i);
			}
			messageListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			messageListView.setGroupIndicator(null);

			// mark unread messages as read shortly after showing them
			if (markAsRead.size() > 0) {
				// The one-second delay lets the list render, with unread items still shown as
				// unread, before the status update is sent.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						updateMessageStatusByVolley();
					}
				}, 1000);
			}
		}
		if (msg.what == 2) {
			messageListView.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
			noContentLayout.setVisibility(View.VISIBLE);
		}
		if (msg.what == 3) {
			messageListView.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
		if (msg.what == 4) {
			Log.d("PushMessageActivity--", "PushMessageActivity");
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.pushmessage);
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after setContentView because it looks up the views, and it ends by starting the
	 * first load, so the views are ready before any response arrives.
	 */
	private void init() {
		mCache = ACache.get(PushMessageActivity.this);

		application = (QHApplication) PushMessageActivity.this
				.getApplication();
		cuCompanyId = application.getCompanyId();
		userId = application.getCurrentUserId();

		companyList = application.getCompanyList();
		if (!getIntent().getStringExtra("isFresh").equals("0")) {
			isFresh = true;
		}

		LinearLayout datacenter_classlayout = (LinearLayout) findViewById(R.id.datacenter_classlayout);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(this);
		datacenter_classlayout.setVisibility(View.GONE);
		noContentLayout = (LinearLayout) findViewById(R.id.noContentLayout);
		failLayout = (LinearLayout) findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
		bn_refresh.setOnClickListener(this);

		headText = (TextView) findViewById(R.id.head_title);
		headText.setText("\u4efb\u52a1\u6d88\u606f");
		messageListView = (ExpandableListView) findViewById(R.id.messageList);

		// The loading layout is left visible until a handler code 1, 2 or 3 replaces it.
		getJSONByVolley();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_button:
			jumpInterface();
			break;
		// Retry hides the failure view and shows the loading view again before repeating the same
		// request.
		case R.id.bn_refresh:
			failLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.VISIBLE);
			getJSONByVolley();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts id=0 to the unread-message address and turns the feeds array into company groups and
	 * their message children.
	 */
	private void getJSONByVolley() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "0");

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST,
				UrlAddress.noReadMessage,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("feeds");
							// All three lists are cleared first, so a retry rebuilds the groups
							// instead of appending duplicates.
							groupNameList.clear();
							groupIdList.clear();
							childList.clear();
							// 初始化组(公司)
							if (companyList.size() > 0) {
								// One group is created per company, in the application's order,
								// even when that company has no messages.
								for (int j = 0; j < companyList.size(); j++) {

									List<MessageContent> list = new ArrayList<MessageContent>();
									groupIdList
											.add(companyList.get(j).getCompanyId());
									groupNameList.add(companyList.get(j)
											.getCompanyName());
									childList.add(list);
								}
							}
							// 填充组员
							if (array.length() > 0) {
								markAsRead = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									MessageContent messageContent = new MessageContent();
									JSONObject j = (JSONObject) array.get(i);

									messageContent.setMessageTime(j
											.getString("afDate"));
									messageContent.setMessageContent(j
											.getString("afContent"));
									messageContent.setSendUserName(j
											.getJSONObject("sender").getString(
													"username"));
									// afStatus 0 means unread: the id is queued for marking and
									// the item is drawn as unread; any other value is treated as
									// read.
									int afStatus = j.getInt("afStatus");
									if (afStatus == 0) {
										markAsRead.add(j.getString("afId"));
										messageContent.setRead(false);
									} else {
										messageContent.setRead(true);
									}
									String companyId = j.getJSONObject(
											"company").getString("companyId");

									// A message goes into every group whose id equals its company
									// id; if no group matches, it is not shown. For example, with
									// groups [A, B], a message from B is added to
									// childList.get(1).
									for (int k = 0; k < groupIdList.size(); k++) {
										if (companyId
												.equals(groupIdList.get(k))) {
											childList.get(k).add(messageContent);
										}
									}
								}

								// Code 1 is sent only when the feed has at least one entry; an
								// empty feed sends 2 even if the company groups exist.
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (org.apache.http.ParseException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PushMessageActivity.this, "\u83b7\u53d6\u5931\u8d25",
								Toast.LENGTH_SHORT).show();
						// Code 3 shows the failure layout with its refresh button, which leads
						// back to getJSONByVolley.
						handler.sendEmptyMessage(3);
					}
				}, map);
		requestQueue.add(jsonObjectRequest);

	}

	/**
	 * Joins the queued unread ids into one comma-separated markAsRead form field and posts it; the
	 * result only triggers a log through code 4.
	 */
	private void updateMessageStatusByVolley() {
		Map<String, String> map = new HashMap<String, String>();
		String markAsReadc = "";
		// Each id is put in front of the string built so far, so ["a","b"] becomes "a," and then
		// "b,a,".
		for (int i = 0; i < markAsRead.size(); i++) {
			markAsReadc = markAsRead.get(i) + "," + markAsReadc;
		}
		map.put("markAsRead", markAsReadc);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST,
				UrlAddress.markAsRead,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							if (response != null) {
								handler.sendEmptyMessage(4);
							}
						} catch (org.apache.http.ParseException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// When the error carries no network response, this read throws, and
							// the catch below still sends code 4.
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode+"");
							// A 419 status is passed to Catch419 and this screen is closed.
							if (statusCode == 419) {
								Catch419.catch419(PushMessageActivity.this);
								PushMessageActivity.this.finish();
							}
							handler.sendEmptyMessage(4);
						} catch (Exception e) {
							handler.sendEmptyMessage(4);
						}

					}
				}, map);
		requestQueue.add(jsonObjectRequest);
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		HashMap<String, Object> hash = (HashMap<String, Object>) SharedPreferencesUtil
				.getMsg("nortevia_login", this);
		if (hash != null && !hash.isEmpty()) {
			mobilephone = (String) hash.get("mobilephone");
			password = (String) hash.get("password");
			if (!mobilephone.equals("") && !password.equals("")) {
				mMap = new HashMap<String, String>();
				mMap.put("mobilephone", mobilephone);
				mMap.put("password", password);
				enterMainViewByVolley();
			}
		}
	}

	/**
	 * Logs in with mMap, so loadData must fill it first. On success it stores the user and company
	 * details in QHApplication and sends 100; a false result, a null user, a JSON error or a
	 * network error sends 101.
	 */
	private void enterMainViewByVolley() {
		LoginHttpRequest jsonObjectRequest = new LoginHttpRequest(
				UrlAddress.user_login,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							boolean result = (Boolean) response.get("result");
							JSONObject user = response.getJSONObject("user");
							if (result && user != null) {
								String userId = user.getString("userId");
								String userName = user.getString("username");
								mobilephone = user.getString("mobilephone");

								String email = user.getString("email");

								QHApplication.application.setUserId(userId);
								QHApplication.application.setUserName(userName);
								QHApplication.application.setEmail(email);
								QHApplication.application
										.setMobilephone(mobilephone);

								JSONObject company = response
										.getJSONObject("company");
								JSONArray array = response
										.getJSONArray("userMapCompanySet");
								String companyId = company
										.getString("companyId");
								String companyName = company
										.getString("companyName");
								String companyManagerId = company.getJSONObject("baseUser").getString("userId");
								
								// The shared company list is cleared and refilled from
								// userMapCompanySet, so it holds only the companies from this
								// response; each entry's id and name come from its baseCompany
								// object.
								QHApplication.application.getCompanyList().clear();
								for (int i = 0; i < array.length(); i++) {
									Company setCompany = new Company();
									JSONObject o = (JSONObject) array.get(i);
									setCompany.setCompanyId(o.getJSONObject("baseCompany").getString("companyId"));
									setCompany.setCompanyName(o.getJSONObject("baseCompany").getString("companyName"));
									QHApplication.application.getCompanyList().add(setCompany);
								}

								QHApplication.application
										.setCompanyId(companyId);
								QHApplication.application
										.setCompanyName(companyName);
								QHApplication.application
										.setCompanyManagerId(companyManagerId);

								handler.sendEmptyMessage(100);
							} else {
								handler.sendEmptyMessage(101);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(101);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(101);

					}
				}, mMap);
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * Back key handling is routed through jumpInterface, the same path as the on-screen back
	 * button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			jumpInterface();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	private void jumpInterface() {
		MyPushMessageReceiver.mNewNum = 0;
		HashMap<String, Object> hash = (HashMap<String, Object>) SharedPreferencesUtil
				.getMsg("normal_start", this);
		if (hash != null && !hash.isEmpty()) {
			if ((Boolean) hash.get("normalStart")) {
				Intent intent = new Intent();
				intent.setAction("broadcast_messageback");
				sendBroadcast(intent);
				finish();
			} else {
				showDialog("");
				loadData();
			}

		}
	}
}
