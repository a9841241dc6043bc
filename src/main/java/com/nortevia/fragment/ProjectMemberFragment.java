/*
 * Shows the members of one project, named by the projectId intent extra, and lets the user add
 * company staff to it or remove members. Each server call goes through a per-fragment Volley
 * queue. Its response listener parses the JSON into fields and posts a numbered message to the
 * handler, which updates the views. Codes 1 to 5 mean members loaded, company users loaded, member
 * added, member deleted and load failed. The principal is shown apart from the list, and rows can
 * be deleted only when the principal is the current user.
 */
package com.nortevia.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.activity.R;
import com.nortevia.adapter.ProjectMemberAdapter;
import com.nortevia.base.BaseFragment;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.ProjectMember;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.ListViewonSingleTapUpListenner;
import com.nortevia.utils.OnDeleteListioner;
import com.nortevia.utils.TaskActionSheet;
import com.nortevia.view.DelSlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * Registers itself as the list's delete and tap listener, as the adapter's delete listener and as
 * the action sheet's callback, so user gestures flow back into onDelete and onClick.
 */
public class ProjectMemberFragment extends BaseFragment implements
		OnDeleteListioner, ListViewonSingleTapUpListenner, TaskActionSheet.OnActionSheetSelected {

	/**
	 * Kept across view recreation so that init runs once per fragment instance; onCreateView
	 * detaches it from any old parent before returning it.
	 */
	private View rootView;

	private QHApplication application;
	private DelSlideListView listview;
	private ProjectMemberAdapter projectMemberAdapter;

	private TextView principalName;
	private ImageView principalImg;
	private TextView textView;
	private LinearLayout loadLayout;

	/**
	 * Read from the launching intent. It is used to pick the principal out of the member response,
	 * to build the principal image address and to decide whether rows can be deleted.
	 */
	private String principalId;
	private String currentUserId;

	/**
	 * Bottom dialog listing company users. headInfo replaces it and its list view on each call, so
	 * message 2 fills whichever instance is current.
	 */
	private Dialog dialog;
	private View dialogView;
	private ListView user_list;
	private SimpleAdapter adapter;

	private EnsureDialog ensureDialog;

	/**
	 * 网络请求辅助类
	 */
	private RequestQueue requestQueue;

	/**
	 * 项目组成员列表
	 */
	private List<ProjectMember> list;

	/**
	 * 查询项目信息后的集合
	 */
	ArrayList<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();

	/**
	 * 公司员工数组
	 */
	private String[] company_user_id;
	private String[] company_user_name;

	/**
	 * Rows for the add dialog's SimpleAdapter, keyed by company_user_id and company_user_name.
	 * They are rebuilt from the two arrays on every message 2.
	 */
	ArrayList<HashMap<String, Object>> companyUserList = new ArrayList<HashMap<String, Object>>();

	private String projectId;
	private String project_name;
	private String principal_Name;

	/**
	 * 页头的功能菜单
	 */
	private LinearLayout operateLayout;

	/**
	 * 要加入项目组成员的userId
	 */
	private String addUserId;
	private String addUserName;

	/**
	 * 要删除组成员的userId
	 */
	private String delUserId;
	/**
	 * Position in list of the row whose delete was started. onDelete sets it, and onClick and
	 * message 4 read it, so it has to stay unchanged while the delete request is in flight.
	 */
	private int delId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (requestQueue == null) {// 每个Fragment一个请求队列，onDestroy时停止
			requestQueue = Volley.newRequestQueue(getActivity());
		}

		// Inflation and init, which starts the member request, happen only for the first view;
		// later calls reuse the same view and its data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.projectmember, null);
			init(rootView);

		}

		// The header views belong to the activity, so they are set up again each time this
		// fragment's view is requested.
		headInfo();

		// A view can have only one parent. Removing it from the old container lets the framework
		// attach it again without an IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void init(View view) {

		application = (QHApplication) getActivity().getApplication();

		principalId = getActivity().getIntent().getStringExtra("principalId");

		currentUserId = application.getCurrentUserId();

		projectId = getActivity().getIntent().getStringExtra("projectId");

		headInfo();

		failLayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);

		principalImg = (ImageView) view.findViewById(R.id.principalImg);
		principalName = (TextView) view.findViewById(R.id.principalName);
		textView = (TextView) view.findViewById(R.id.current_project);

		listview = (DelSlideListView) view.findViewById(R.id.member_list);
		listview.setDeleteListioner(this);
		listview.setSingleTapUpListenner(this);
		listview.setCacheColorHint(Color.WHITE);

		projectId = getActivity().getIntent().getStringExtra("projectId");

		// Starts the member query. The views its result fills are looked up above, so this call
		// has to come after them.
		getJSONByVolley();
	}

	private LinearLayout failLayout;

	/**
	 * Sets the activity header title and add icon, makes the add button fetch company users, and
	 * prepares a fresh dialog with its user list view.
	 */
	private void headInfo() {

		TextView titleText = (TextView) getActivity().findViewById(
				R.id.head_title);
		titleText.setText("项目组成员");

		// 页头功能的初始化
		operateLayout = (LinearLayout) getActivity().findViewById(
				R.id.operate_layout);
		ImageView operateImageView = (ImageView) operateLayout
				.findViewById(R.id.operate_imageView);
		operateImageView.setImageResource(R.drawable.add_member);
		operateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is not shown here; it appears only after the company user response
				// arrives, through message 2.
				companyUserByVolley();
			}
		});

		LayoutInflater factory = LayoutInflater.from(getActivity());

		dialog = new Dialog(getActivity(), R.style.ActionSheet);

		dialogView = factory.inflate(R.layout.member_add_list, null);
		user_list = (ListView) dialogView.findViewById(R.id.member_add_list);

	}

	/**
	 * Shows the dialog only when message 2 left rows in companyUserList; an empty result gives a
	 * toast instead.
	 */
	private void ShowUserDialog() {

		if (companyUserList.size() > 0) {

			dialog.setContentView(dialogView);
			dialog.show();

			user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					TextView textView1 = (TextView) view
							.findViewById(R.id.userId);
					TextView textView2 = (TextView) view
							.findViewById(R.id.userName);

					// The id and name are read back from the row's own text views, which the
					// SimpleAdapter filled from the row map, so the userId text view must hold the
					// id.
					addUserId = textView1.getText().toString().trim();
					addUserName = textView2.getText().toString().trim();

					View.OnClickListener listener_cancel = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ensureDialog.dismiss();
						}
					};
					View.OnClickListener listener_ensure = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both dialogs close before the add request is sent. Message 3 later
							// appends the chosen user to the local list without a new member
							// query.
							ensureDialog.dismiss();
							dialog.dismiss();
							addAssociateByVolley();
						}
					};
					ensureDialog = new EnsureDialog(getActivity(), "提示",
							"确定将" + addUserName + "加入项目组吗？", "取消", "确定",
							listener_cancel, listener_ensure);

					ensureDialog.show();
				}
			});

		} else {
			Toast.makeText(getActivity(), "无公司成员可添加", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 处理网络请求结果并刷新界面
	 */
	private Handler handler = new Handler() {

		// Runs on the looper of the thread that created the fragment, because the Handler was
		// built without one. Each code is checked on its own.
		public void handleMessage(android.os.Message msg) {

			// Members loaded: hides the spinner, loads the principal avatar by appending
			// principalId to the download address, and binds a new adapter over list.
			if (msg.what == 1) {

				loadLayout.setVisibility(View.GONE);

				ImageLoader.getInstance().displayImage(
						UrlAddress.download_userImg
								+ principalId, principalImg,
						QHApplication.application.getOptions(),
						QHApplication.application.getAnimateFirstListener());

				principalName.setText(principal_Name);

				textView.setText(project_name);

				projectMemberAdapter = new ProjectMemberAdapter(list,
						getActivity());
				listview.setAdapter(projectMemberAdapter);
				projectMemberAdapter.setOnDeleteListioner(ProjectMemberFragment.this);

			}

			if (msg.what == 2) {

				companyUserList.clear();

				// Arrays of length zero leave the previous adapter in place. ShowUserDialog then
				// finds companyUserList empty and shows the toast.
				if (company_user_name.length != 0) {
					for (int i = 0; i < company_user_name.length; i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("company_user_id", company_user_id[i]);
						map.put("company_user_name", company_user_name[i]);
						companyUserList.add(map);
					}
					adapter = new SimpleAdapter(getActivity(), companyUserList,
							R.layout.member_add_list_item, new String[] {
									"company_user_id", "company_user_name" },
							new int[] { R.id.userId, R.id.userName });
					user_list.setAdapter(adapter);
				}

				ShowUserDialog();
			}

			if (msg.what == 3) {

				// The new row is built from addUserId and addUserName, the values captured when
				// the dialog row was tapped.
				ProjectMember member = new ProjectMember();
				member.setUserName(addUserName);
				member.setUserId(addUserId);

				list.add(member);
				projectMemberAdapter.notifyDataSetChanged();
			}

			if (msg.what == 4) {

				// Removes the entry at delId, the index stored by onDelete, then notifies the
				// slide list and the adapter.
				list.remove(delId);
				listview.deleteItem();
				projectMemberAdapter.notifyDataSetChanged();
			}

			// Load failed: shows the failure view in place of the spinner.
			if (msg.what == 5) {
				failLayout.setVisibility(View.VISIBLE);
				loadLayout.setVisibility(View.GONE);
			}

		};
	};

	/**
	 * 查询项目组成员
	 */
	private void getJSONByVolley() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("projectId", projectId);

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.project_member,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Responses that arrive after the fragment is detached are dropped, since
						// getActivity then returns null.
						if (ProjectMemberFragment.this.getActivity() != null) {

							try {

								JSONObject projectObject = response
										.getJSONObject("project");

								project_name = projectObject.getString("projectName");

								JSONArray jsonArray = response
										.getJSONArray("userSet");

								// A fresh list is made for each response, and message 1 builds a
								// new adapter around it.
								list = new ArrayList<ProjectMember>();

								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject userObject = (JSONObject) jsonArray
											.get(i);

									ProjectMember member = new ProjectMember();

									// The principal's entry is kept out of list and only its
									// username is kept. With members A (the principal) and B, list
									// holds B alone and principal_Name is A's name.
									if (!(principalId.equals(userObject
											.getString("userId")))) {

										member.setUserId(userObject
												.getString("userId"));
										member.setUserName(userObject
												.getString("username"));

										list.add(member);

									} else {
										principal_Name = userObject
												.getString("username");
									}

								}

								handler.sendEmptyMessage(1);

							} catch (JSONException e) {
								e.printStackTrace();
								// A missing key or wrong type stops parsing and shows the failure
								// view.
								handler.sendEmptyMessage(5);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						try {
							// When the error carries no network response, as on a timeout, this
							// read throws and the catch sends the same failure message.
							int satus_code = error.networkResponse.statusCode;
							Log.w("statusCode", satus_code + "");
							// Status 419 is passed to Catch419 before the failure view is shown.
							if (satus_code == 419) {
								Catch419.catch419(getActivity());
							}
							handler.sendEmptyMessage(5);
						} catch (Exception e) {
							handler.sendEmptyMessage(5);
						}
					}
				}, params);

		requestQueue.add(jsonObjectRequest);

	}

	/**
	 * 添加项目组成员
	 */
	private void addAssociateByVolley() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", addUserId);
		params.put("projectId", projectId);

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.add_associate,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (ProjectMemberFragment.this.getActivity() != null) {

							try {

								// Only true posts message 3; a false result produces no message
								// and no toast.
								Boolean result = (Boolean) response.get("result");
								if (result) {
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (ProjectMemberFragment.this.getActivity() == null) {
							return;
						}
						try {
							int satus_code = error.networkResponse.statusCode;
							Log.w("statusCode", satus_code + "");
							if (satus_code == 419) {
								Catch419.catch419(getActivity());
							}
							Toast.makeText(getActivity(), R.string.operate_fail,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(getActivity(), R.string.operate_fail,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, params);

		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 查询所有公司内部员工
	 */
	private void companyUserByVolley() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("projectId", projectId);

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.show_other,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (ProjectMemberFragment.this.getActivity() != null) {

							try {

								JSONArray jsonArray = response
										.getJSONArray("baseUsers");

								// Both arrays share index i, so message 2 can pair each id with
								// its name.
								company_user_id = new String[jsonArray.length()];
								company_user_name = new String[jsonArray
										.length()];

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = (JSONObject) jsonArray
											.get(i);
									company_user_id[i] = obj
											.getString("userId");
									company_user_name[i] = obj
											.getString("username");
								}

								handler.sendEmptyMessage(2);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (ProjectMemberFragment.this.getActivity() == null) {
							return;
						}
						try {
							int satus_code = error.networkResponse.statusCode;
							Log.w("statusCode", satus_code + "");
							if (satus_code == 419) {
								Catch419.catch419(getActivity());
							}
							Toast.makeText(getActivity(), R.string.operate_fail,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(getActivity(), R.string.operate_fail,
									Toast.LENGTH_SHORT).show();
						}

					}
				}, params);

		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 删除项目组成员
	 */
	private void deleteAssociateByVolley() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", delUserId);
		params.put("projectId", projectId);

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.delete_associate,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (ProjectMemberFragment.this.getActivity() == null) {
							return;
						}
						try {

							// getBoolean also accepts the strings true and false. Any other value
							// throws, and only the stack trace is printed.
							boolean result = response.getBoolean("result");
							if (result) {
								Toast.makeText(getActivity(), "删除成功！",
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(4);
							} else {
								Toast.makeText(getActivity(), "操作失败！",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (ProjectMemberFragment.this.getActivity() == null) {
							return;
						}
						try {
							int satus_code = error.networkResponse.statusCode;
							Log.w("statusCode", satus_code + "");
							if (satus_code == 419) {
								Catch419.catch419(getActivity());
							}
							Toast.makeText(getActivity(), R.string.operate_fail,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(getActivity(), R.string.operate_fail,
									Toast.LENGTH_SHORT).show();
						}

					}
				}, params);

		requestQueue.add(jsonObjectRequest);

	}

	@Override
	public void onBack() {

	}

	@Override
	public void onClick(int which) {
		// Only choice 1 of the action sheet runs the delete. The user id is read from list at
		// delId before the request is sent.
		switch (which) {
		case 1:
			delUserId = list.get(delId).getUserId();
			deleteAssociateByVolley();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSingleTapUp() {

	}

	@Override
	public boolean isCandelete(int position) {

		// The position is not consulted: every row may be deleted when the current user is the
		// principal, and none otherwise.
		if (principalId.equals(currentUserId)) {

			return true;

		} else {

			return false;
		}
	}

	@Override
	public void onDelete(int ID) {
		// Stores the index for onClick, then asks for confirmation through the action sheet.
		delId = ID;
		TaskActionSheet.showSheet(getActivity(), this, "确定删除吗？");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests whose tag is this fragment; the queue itself keeps running until
		// onDestroy.
		requestQueue.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers once the fragment is destroyed.
		requestQueue.stop();
	}

}
