/*
 * Lists the company's members with their unfinished-task counts, filters them from a search box,
 * opens a member's unfinished tasks on tap, and lets managers invite members. getJSONByVolley
 * fills list and phoneList and posts message 1, whose handler builds the adapter. The TextWatcher
 * then filters list into newList and swaps it into that adapter. For managers, the operate layout
 * opens a bottom menu: choice 0 shows an EnsureDialog whose confirm button posts message 0 with
 * the typed phone, which is checked and sent by SendInvitationByVolley; choice 1 passes phoneList
 * to ContactListActivity. Messages 1 and 2 switch between the list, loading and failure views.
 */
package com.nortevia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.adapter.PersonCenterMemberAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.CompanyMember;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.RegexUtil;
import com.nortevia.view.BottomDialog;
import com.nortevia.view.BottomDialog.OnActionSheetSelected;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class PersonCenterCompanyMemberActivity extends BaseActivity implements OnActionSheetSelected {

	/**
	 * Full member list from the latest load; every search filters from this, never from the
	 * previous result.
	 */
	private List<CompanyMember> list;

	private LinearLayout backLinearLayout;

	private ListView listView;

	private String title = "\u516c\u53f8\u6210\u5458";

	private EnsureDialog editorDialog;

	private PersonCenterMemberAdapter personCenterMemberAdapte;

	private LinearLayout loadLayout;

	private LinearLayout failLayout;

	private Button bn_refresh;

	private RequestQueue requestQueue;

	private EditText searchEditText;

	/**
	 * Each successful load appends every member's number; nothing in this class clears it.
	 */
	private ArrayList<String> phoneList = new ArrayList<String>();

	/**
	 * 管理员可见的操作布局
	 */
	private LinearLayout operateLayout;

	/**
	 * Set by handleMessage for message 0 and read by SendInvitationByVolley, so it must be
	 * assigned before that call.
	 */
	private String phone;

	/**
	 * Reused search result, cleared at the start of each text change.
	 */
	private List<CompanyMember> newList = new ArrayList<CompanyMember>();

	public boolean handleMessage(Message msg) {

		// Message 0 comes from the invite dialog's confirm button, with the typed number in its
		// data bundle.
		if (msg.what == 0) {

			Bundle bundle = msg.getData();

			phone = bundle.getString("phone");

			// No request is sent unless RegexUtil.isPhone accepts the number; otherwise only a
			// toast is shown.
			if (RegexUtil.isPhone(phone)) {

				SendInvitationByVolley();

			} else {

				Toast.makeText(this, "\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\uff01", Toast.LENGTH_SHORT).show();
			}

		}

		if (msg.what == 1) {

			loadLayout.setVisibility(View.GONE);

			// A new adapter is built over the full list on each successful load, which also resets
			// any filter the adapter was showing.
			personCenterMemberAdapte = new PersonCenterMemberAdapter(list,
					PersonCenterCompanyMemberActivity.this, handler);

			listView.setAdapter(personCenterMemberAdapte);

		}

		if (msg.what == 2) {

			loadLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);

		}

		return super.handleMessage(msg);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestQueue = Volley.newRequestQueue(this);

		setContentView(R.layout.personcenter_company_member);

		setHeadTitle(title);

		// The invite entry point is made visible and clickable only for managers; for other users
		// operateLayout stays null.
		if (QHApplication.application.isManager()) {

			operateLayout = (LinearLayout) findViewById(R.id.operate_layout);
			operateLayout.setVisibility(View.VISIBLE);
			ImageView operate_imageView = (ImageView) operateLayout
					.findViewById(R.id.operate_imageView);
			operate_imageView.setImageResource(R.drawable.create_project);

			operateLayout.setOnClickListener(new onClick());
		}

		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(new onClick());

		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		failLayout = (LinearLayout) findViewById(R.id.view_load_fail);
		bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
		bn_refresh.setOnClickListener(new onClick());

		searchEditText = (EditText) findViewById(R.id.search);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Typing before the first load does nothing, because the adapter does not exist
				// yet.
				if (personCenterMemberAdapte == null) {
					// 成员列表尚未加载
					return;
				}

				String content = searchEditText.getText().toString();

				newList.clear();

				// Text accepted by isCharacters is matched against user names, and text accepted
				// by isNumber against phone numbers; text that passes neither check leaves newList
				// empty, so no rows are shown.
				if (RegexUtil.isCharacters(content)) {

					for (CompanyMember companyMember : list) {

						if (companyMember.getUserName().contains(content)) {

							newList.add(companyMember);

						}

					}

				} else if (RegexUtil.isNumber(content)) {

					for (CompanyMember companyMember : list) {

						if (companyMember.getPhone().contains(content)) {

							newList.add(companyMember);

						}

					}

				}

				// The adapter now shows newList while list keeps every member, so the next change
				// filters from the full set again.
				personCenterMemberAdapte.setList(newList);
				personCenterMemberAdapte.notifyDataSetChanged();
				listView.setAdapter(personCenterMemberAdapte);

			}

		});

		listView = (ListView) findViewById(R.id.personcenter_company_memberlist);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The member id is read back from a TextView in the tapped row, not from the list
				// position, so it stays correct while a filter is active.
				TextView userIdText = (TextView) view
						.findViewById(R.id.personcenter_company_member_id);
				String userId = userIdText.getText().toString().trim();

				Intent intent = new Intent(PersonCenterCompanyMemberActivity.this, NoFinishedTaskActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});

		getJSONByVolley();

	}

	/**
	 * 获取公司成员数据
	 */
	private void getJSONByVolley() {

		// GET request returning each member with a count of unfinished tasks.
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.GET, UrlAddress.company_memebersAndUnfinished,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (PersonCenterCompanyMemberActivity.this == null) {

							return;

						}

						try {

							JSONArray userMapCompanys = response
									.getJSONArray("statisticalCharts");

							// A fresh list on each load, so a refresh replaces the members rather
							// than adding to them.
							list = new ArrayList<CompanyMember>();

							if (userMapCompanys != null) {

								for (int i = 0; i < userMapCompanys.length(); i++) {

									JSONObject j = (JSONObject) userMapCompanys
											.get(i);

									CompanyMember companyMember = new CompanyMember();

									companyMember.setUserName(j
											.getString("username"));
									companyMember.setUserId(j
											.getString("userId"));
									companyMember.setPhone(j
											.getString("mobilephone"));
									companyMember.setUnFinishedTaskNum(j
											.getString("unFinished"));

									phoneList.add(j.getString("mobilephone"));

									list.add(companyMember);

								}

								// Posted only after every entry has parsed; a missing key throws
								// JSONException, which is only printed, so no message is posted
								// and the loading view stays.
								handler.sendEmptyMessage(1);

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						try {
							// networkResponse is null when no HTTP response arrived; the exception
							// is caught and still reported as a failure.
							int statusCode = error.networkResponse.statusCode;

							Log.w("statusCode", statusCode + "");

							if (statusCode == 419) {
								Catch419.catch419(PersonCenterCompanyMemberActivity.this);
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

	/**
	 * 发送邀请
	 */
	private void SendInvitationByVolley() {

		// Request body: the number being invited and the current company id.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("mobilephone", phone);
		mMap.put("companyId", application.getCompanyId());

		JsonObjectHttpRequest sendInvitationRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.add_company_member,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							// The server's resultInfo text is shown to the user as-is.
							String resultInfo = response.getString("resultInfo");

							if (resultInfo != null) {

								showToast(resultInfo);

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						try {
							int statusCode = error.networkResponse.statusCode;

							Log.w("statusCode", statusCode + "");

							if (statusCode == 419) {
								Catch419.catch419(PersonCenterCompanyMemberActivity.this);
								finish();
							}

							Toast.makeText(PersonCenterCompanyMemberActivity.this, "\u9080\u8bf7\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
							Toast.makeText(PersonCenterCompanyMemberActivity.this, "\u9080\u8bf7\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
						}
					}
				}, mMap);

		requestQueue.add(sendInvitationRequest);
	}

	private void jumpInterface() {

		// The keyboard from the search box is hidden before the screen closes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		this.finish();

	}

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

	@Override
	public void finish() {
		super.finish();

		// Cancels queued requests tagged with this activity, so pending callbacks do not run after
		// the screen is closed.
		requestQueue.cancelAll(this);

	}

	/**
	 * 邀请成员取消按钮的点击事件监听器
	 */
	OnClickListener cancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			editorDialog.dismiss();
		}
	};

	/**
	 * 邀请成员确定按钮的点击事件监听器
	 */
	OnClickListener ensureClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The number is passed through message 0 rather than sent directly, so that checking
			// and sending both happen in handleMessage.
			String phone = editorDialog.editorContent();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("phone", phone);
			msg.setData(data);
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * One listener class serves the back button, the manager's operate layout and the refresh
	 * button, chosen by view id.
	 */
	private class onClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back_button:
				jumpInterface();
				break;

			case R.id.operate_layout:
				BottomDialog.showBottomMenu(PersonCenterCompanyMemberActivity.this, "\u624b\u52a8\u6dfb\u52a0\u6210\u5458",
						"\u4ece\u901a\u8baf\u5f55\u4e2d\u9080\u8bf7\u6210\u5458", PersonCenterCompanyMemberActivity.this);
				break;

			case R.id.bn_refresh:
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			}

		}

	}

	/**
	 * whichButton is the index of the bottom-menu option, in the order the two labels were given
	 * to showBottomMenu.
	 */
	@Override
	public void onClick(int whichButton) {

		switch (whichButton) {
		case 0:

			editorDialog = new EnsureDialog(this, "\u9080\u8bf7\u6210\u5458", "\u53d6\u6d88", "\u786e\u5b9a",
					cancelClickListener, ensureClickListener);

			editorDialog.show();

			break;

		case 1:

			Intent intent = new Intent(this, ContactListActivity.class);
			// Passes the numbers of the members loaded so far to the contact screen.
			intent.putStringArrayListExtra("phoneList", phoneList);
			startActivity(intent);

			break;

		default:
			break;
		}

	}

}
