/*
 * Shows archived projects grouped by project class. When the view is created it requests the class
 * list; once message 7 arrives it fills the class popup, picks the first class and requests that
 * class's projects. Every network callback only posts a numbered message to the handler.
 * handleMessage is the single place that switches between the loading, failure, empty and list
 * layouts. The chosen class is kept in dataClassId and dataClassname, which the popup, the retry
 * button and pull-to-refresh all read before calling getJSONByVolley. Parsed rows land in dataSup
 * and are copied into datas, the list the adapter shows, and isSwitch decides whether a new
 * adapter is built.
 */
package com.nortevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.activity.DataDetailActivity;
import com.nortevia.activity.R;
import com.nortevia.adapter.DataCenterAdapter;
import com.nortevia.base.BaseFragment;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.CompanyScheme;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.ACache;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.NetWorkHelper;
import com.nortevia.view.XListViewForFresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * Serves as both the pull-to-refresh listener of the list and the callback of its own handler, so
 * every posted message ends up in handleMessage below.
 */
public class DataCenterFragment extends BaseFragment implements
		XListViewForFresh.IXListViewListener, Handler.Callback {
	private String TAG = DataCenterFragment.class.getSimpleName();
	private View view;
	private String cuCompanyId;
	private DataCenterAdapter adapter;
	private String dataClassId;
	/**
	 * List handed to DataCenterAdapter; it is cleared and refilled in place so that
	 * notifyDataSetChanged shows the new rows on the existing adapter.
	 */
	private List<CompanyScheme> datas;
	/**
	 * Buffer filled by each successful list response; message 3 copies it into datas.
	 */
	private List<CompanyScheme> dataSup;
	private XListViewForFresh listView;
	private LinearLayout noContentLayout;
	private LinearLayout networkFailLayout;
	private LinearLayout failLayout;
	private LinearLayout loadLayout;
	private Button bn_refresh;
	private Button bn_refresh_network;
	private Handler handler = new Handler(this);
	private ListView dataClassListView;
	private TextView currentClassnametextView;
	private PopupWindow popupWindow;
	private RequestQueue requestQueue;
	private TextView textView;
	private String dataClassname;
	/**
	 * Parallel arrays: index i of classIds and classNames describes the same class, and
	 * getProjectClass fills them together.
	 */
	private String classIds[];
	private String classNames[];
	private ACache mCache;
	private HashMap<String, List<CompanyScheme>> allList = new HashMap<String, List<CompanyScheme>>();
	private LinearLayout layout;
	private LinearLayout class_dropdown;
	/**
	 * True when the next message 3 must build and attach a new adapter; it starts true and onStop
	 * sets it again.
	 */
	private boolean isSwitch = true;
	private String userId;// 登陆用户编号
	private EnsureDialog ensureDialog;
	/**
	 * Set by onRefresh so that the next message 3 ends the pull-to-refresh animation.
	 */
	private boolean isFresh = false;

	@Override
	public boolean handleMessage(Message msg) {
		if (getActivity() == null)// 页面已离开其Activity后才到的结果不再处理
			return false;
		switch (msg.what) {
		case 3:
			datas.clear();
			loadLayout.setVisibility(View.GONE);// 加载图标不可见
			if (isFresh) {
				listView.stopRefresh();
				isFresh = false;
			}
			listView.setVisibility(View.VISIBLE);
			noContentLayout.setVisibility(View.GONE);
			// Names longer than six characters are cut to six and given "..", so an
			// eight-character name shows its first six characters followed by "..".
			if (dataClassname.length() > 6) {
				currentClassnametextView.setText(dataClassname.substring(0, 6)
						+ "..");
			} else {
				currentClassnametextView.setText(dataClassname);
			}
			// The first load after creation or after onStop builds a fresh adapter over datas;
			// later loads reuse that adapter and only notify it.
			if (isSwitch) {
				datas.addAll(dataSup);
				adapter = new DataCenterAdapter(getActivity(), datas, handler);
				isSwitch = false;
				listView.setAdapter(adapter);
			} else {
				datas.addAll(dataSup);
				adapter.notifyDataSetChanged();
			}
			break;
		case 4:
			// There is no break here, so code 4 falls through into case 5 and both failures show
			// the retry layout.
			loadLayout.setVisibility(View.GONE);
		case 5:
			failLayout.setVisibility(View.VISIBLE);// 失败按钮可见
			loadLayout.setVisibility(View.GONE);// 加载图标不可见
			break;
		case 6:
			if (dataClassname.length() > 6) {
				currentClassnametextView.setText(dataClassname.substring(0, 6)
						+ "..");
			} else {
				currentClassnametextView.setText(dataClassname);
			}
			// Only visibility changes in this case; datas and the adapter keep whatever they held
			// before.
			listView.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);// 加载图标不可见
			noContentLayout.setVisibility(View.VISIBLE);// 缺省页可见
			break;
		case 7:
			class_dropdown.setVisibility(View.VISIBLE);// 获取项目分类数据成功后控件才可见
			loadLayout.setVisibility(View.GONE);// 加载图标不可见
			// Rebuilds the popup rows from the parallel arrays. getProjectClass sends 7 only after
			// parsing at least one class, so index 0 below exists.
			list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < classIds.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("classId", classIds[i]);
				map.put("className", classNames[i]);
				list.add(map);
			}
			dataClassId = list.get(0).get("classId").toString();
			dataClassname = list.get(0).get("className").toString();
			// Here the cut is at four characters: a five-character name shows its first four
			// characters plus "..".
			if (dataClassname.length() > 4) {
				currentClassnametextView.setText(dataClassname.substring(0, 4)
						+ "..");
			} else {
				currentClassnametextView.setText(dataClassname);
			}
			// Each row's class id and name are bound to the two TextViews that showMenu's item
			// listener reads back.
			SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
					list, R.layout.popupwindow_companies_item, new String[] {
							"classId", "className" }, new int[] {
							R.id.popupwindow_companyId,
							R.id.popupwindow_companyName });
			dataClassListView.setAdapter(simpleAdapter);
			getJSONByVolley();// 获取项目分类成功后再获取项目列表数据
			break;
		}
		return false;
	}

	/**
	 * 设置监听器
	 */
	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bn_refresh:
				failLayout.setVisibility(View.GONE);// 刷新时失败按钮不可见
				loadLayout.setVisibility(View.VISIBLE);// 刷新时加载图标可见
				// A null dataClassId means the class list never loaded, so the retry starts again
				// from the class request instead of the project list.
				if (dataClassId == null)
					getProjectClass();
				else
					getJSONByVolley();
				break;
			case R.id.bn_refresh_network:
				// Acts only when the network is reachable; init rebuilds the popup layout and the
				// dropdown listener but sends no request itself.
				if (NetWorkHelper.checkNetState(getActivity())) {
					networkFailLayout.setVisibility(View.GONE);// 网络失败页不可见
					loadLayout.setVisibility(View.VISIBLE);// 加载图标可见
					init();
				}
				break;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (requestQueue == null)// 每个Fragment一个请求队列，onDestroy时停止
			requestQueue = Volley.newRequestQueue(getActivity());
		view = inflater.inflate(R.layout.datacenter, null);
		datas = new ArrayList<CompanyScheme>();
		dataSup = new ArrayList<CompanyScheme>();

		application = (QHApplication) getActivity().getApplicationContext();
		cuCompanyId = application.getCompanyId();
		userId = application.getCurrentUserId();
		// Looked up in the host Activity rather than in this fragment's view, so the Activity
		// layout must contain this view, as it must the title, the dropdown arrow and the class
		// layout.
		currentClassnametextView = (TextView) getActivity().findViewById(
				R.id.datacenter_classname);
		listView = (XListViewForFresh) view.findViewById(R.id.datacenter_listview);
		listView.setXListViewListener(this);
		noContentLayout = (LinearLayout) view
				.findViewById(R.id.noContentLayout);
		networkFailLayout = (LinearLayout) view
				.findViewById(R.id.view_network_fail);
		failLayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);
		bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
		bn_refresh_network = (Button) networkFailLayout
				.findViewById(R.id.bn_refresh_network);
		bn_refresh.setOnClickListener(new onClickListener());
		bn_refresh_network.setOnClickListener(new onClickListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						DataDetailActivity.class);
				// The scheme id comes from the row's schemeId TextView, so this depends on the
				// adapter's row layout filling that view.
				TextView textView = (TextView) v.findViewById(R.id.schemeId);
				String schemeId = textView.getText().toString().trim();
				intent.putExtra("schemeId", schemeId);
				startActivity(intent);
			}
		});
		mCache = ACache.get(getActivity());
		textView = (TextView) getActivity().findViewById(R.id.head_title);
		textView.setText("数据中心");
		LinearLayout head_title_layout = (LinearLayout) getActivity()
				.findViewById(R.id.head_title_layout);
		head_title_layout.setEnabled(false);// 设置标题不可点击
		// init must run first so that dataClassListView exists before message 7 sets its adapter.
		init();
		getProjectClass();
		return view;

	}

	/**
	 * 控件的初始化
	 */
	private void init() {
		// ----------------------------下拉控制和ListView控制----------------------------
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_companies, null);
		dataClassListView = (ListView) layout.findViewById(R.id.popupwindow_list);
		ImageView imageView = (ImageView) getActivity().findViewById(
				R.id.head_dropdown);
		imageView.setVisibility(View.GONE);// 隐藏顶部下拉箭头
		class_dropdown = (LinearLayout) getActivity().findViewById(
				R.id.datacenter_classlayout);
		class_dropdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

	}

	/**
	 * Rows of the class popup, rebuilt on each message 7; each map holds a classId and a
	 * className.
	 */
	private List<HashMap<String, Object>> list;

	public void showMenu() {
		// Picking a class closes the popup, reads the id and name back from the row's TextViews
		// and reloads the list; the header text is updated only when handleMessage gets the
		// result.
		dataClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				TextView textview = (TextView) view
						.findViewById(R.id.popupwindow_companyId);
				TextView textview1 = (TextView) view
						.findViewById(R.id.popupwindow_companyName);
				dataClassId = textview.getText().toString().trim();
				dataClassname = textview1.getText().toString().trim();
				getJSONByVolley();
			}

		});
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// A new PopupWindow is created on every open and sized to a third of the screen width, for
		// example 360 px on a 1080 px display.
		popupWindow = new PopupWindow();
		popupWindow.setWidth(width / 3);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);

		popupWindow.showAsDropDown(class_dropdown, 0, 0);
	}

	/**
	 * 
	 * 获取项目类别
	 */
	private void getProjectClass() {

		String url = UrlAddress.projectClass;
		JsonObjectHttpRequest request = new JsonObjectHttpRequest(
				Request.Method.GET, url,

				new Response.Listener<JSONObject>() {// 定义成功接受服务器信息的响应
					@Override
					public void onResponse(JSONObject jsonObject) {

						try {
							// getJSONArray throws a JSONException when the key is missing; the
							// catch below reports it as message 4.
							JSONArray jsonArray = jsonObject
									.getJSONArray("projectClasses");
							// An empty array sends no message, so no layout changes after the
							// request.
							if (jsonArray.length() > 0) {
								classIds = new String[jsonArray.length()];
								classNames = new String[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									List<CompanyScheme> project_unique_classify_list = new ArrayList<CompanyScheme>();
									JSONObject supObject = (JSONObject) jsonArray
											.get(i);
									classIds[i] = supObject
											.getString("projectClassId");
									classNames[i] = supObject
											.getString("projectClassName");
									// Each class id is mapped to a new empty list in allList.
									allList.put(classIds[i],
											project_unique_classify_list);
								}
								handler.sendEmptyMessage(7);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					}
				}, new Response.ErrorListener() { // 定义响应错误
					@Override
					public void onErrorResponse(VolleyError error) {

						try {
							// A 419 status is passed to Catch419 before the failure message. When
							// networkResponse is null, as for Volley errors with no server reply,
							// this line throws and the catch sends the same message 4.
							if (error.networkResponse.statusCode == 419) {
								Catch419.catch419(getActivity());
							}
							handler.sendEmptyMessage(4);
						} catch (Exception e) {
							handler.sendEmptyMessage(4);
						}
					}
				}, null);
		// ------------发送请求----------
		requestQueue.add(request);
	}

	/**
	 * 通过Volley获取数据,并且显示在ListView中显示出来
	 */
	private void getJSONByVolley() {
		// The selected class id is appended as a query parameter, so class id 5 gives the
		// dataCenter address followed by ?projectClassId=5.
		String url = UrlAddress.dataCenter
				+ "?projectClassId="
				+ dataClassId;
		JsonObjectHttpRequest request = new JsonObjectHttpRequest(
				Request.Method.GET, url,

				new Response.Listener<JSONObject>() {// 定义成功接受服务器信息的响应
					@Override
					public void onResponse(JSONObject jsonObject) {

						try {
							JSONArray jsonArray = jsonObject
									.getJSONArray("archivedProjects");
							if (jsonArray.length() > 0) {

								// dataSup is cleared only when rows arrived, so an empty result
								// leaves the previous buffer in place.
								dataSup.clear();
								for (int i = 0; i < jsonArray.length(); i++) {

									CompanyScheme tempScheme = new CompanyScheme();
									JSONObject supObject = (JSONObject) jsonArray
											.get(i);
									tempScheme.setSchemeId(supObject
											.getString("id"));
									tempScheme.setSchemeName(supObject
											.getString("name"));
									tempScheme.setTotalWorkHours(supObject
											.getString("totalWorkingHours"));// 工作量
									JSONArray jsonArray_task = supObject
											.getJSONArray("archivedTasks");
									// The task count is the length of archivedTasks stored as a
									// string; three tasks give "3".
									tempScheme.setTaskNum(jsonArray_task
											.length() + "");
									JSONObject syObject = supObject
											.getJSONObject("projectClass");
									tempScheme.setProjectClassId(syObject
											.getString("projectClassId"));
									dataSup.add(tempScheme);
								}
								handler.sendEmptyMessage(3);
							} else {
								handler.sendEmptyMessage(6);
							}
						} catch (JSONException e) {
							// Any missing key or wrong type stops parsing with message 5; rows
							// added before the error stay in dataSup.
							e.printStackTrace();
							handler.sendEmptyMessage(5);
						}
					}
				}, new Response.ErrorListener() { // 定义响应错误
					@Override
					public void onErrorResponse(VolleyError error) {

						try {
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							if (statusCode == 419) {
								Catch419.catch419(getActivity());
							}
							handler.sendEmptyMessage(5);
						} catch (Exception e) {
							handler.sendEmptyMessage(5);
						}
					}
				}, null);
		// ------------发送请求----------
		requestQueue.add(request);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Resetting isSwitch makes the next successful load attach a new adapter.
		isSwitch = true;
		// Cancels the queued requests whose tag is this fragment.
		requestQueue.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue ends its dispatcher threads; onCreateView creates the queue only when
		// the field is still null.
		requestQueue.stop();
	}

	@Override
	public void onRefresh() {
		// Volley delivers the response later on the main thread, so isFresh is already true by the
		// time message 3 checks it.
		getJSONByVolley();
		isFresh = true;
	}

}
