/*
 * Shows the company's schemes in a list, loading them from the server as soon as the view is
 * built. init wires the status layouts and retry buttons and fires getJSONByVolley, whose
 * listeners parse the reply into companySchemes and post a message code to the handler. The
 * handler switches between the loading, failure and empty layouts, or sorts the list and binds it
 * to a fresh adapter. The handler is also given to that adapter, and codes 4 and 5 read scheme
 * data from the message Bundle to open another screen.
 */
package com.nortevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.activity.ExperienceActivity;
import com.nortevia.activity.R;
import com.nortevia.activity.SchemeCenterDirectOfficeActivity;
import com.nortevia.activity.SchemeCenterSchemeDetailActivity;
import com.nortevia.adapter.CompanySchemeSchemeAdapter;
import com.nortevia.base.BaseFragment;
import com.nortevia.entity.CompanyScheme;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.NetWorkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 企业方案
 */
public class SchemeCenterCompanyScheme extends BaseFragment {

	private String TAG = SchemeCenterCompanyScheme.class.getSimpleName();
	private View view;
	private ListView listView;
	private CompanySchemeSchemeAdapter companySchemeSchemeAdapter;
	private LinearLayout failLayout, loadLayout, networkFailLayout;
	private Button bn_refresh_network;
	private LinearLayout nocontentLayout;// 暂无方案
	private String[] classname = { "市场类", "项目类", "日常工作" };// 方案类型名称
	/**
	 * Filled by the response listener and then sorted and bound by handler code 3, so the adapter
	 * shows the same list object.
	 */
	private List<CompanyScheme> companySchemes = new ArrayList<CompanyScheme>();
	/**
	 * Created lazily by getJSONByVolley; onStop and onDestroy use it without a null check, which
	 * holds because init always fetches once.
	 */
	private RequestQueue requestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.schemecenter_companyscheme, null);
		// init starts the network request, so loading begins during onCreateView.
		init(view);
		return view;
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void init(View view) {
		/** 各种布局 */
		failLayout = (LinearLayout) view.findViewById(R.id.view_load_fail);// 数据加载失败
		loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);// 正在加载
		networkFailLayout = (LinearLayout) view
				.findViewById(R.id.view_network_fail);// 网络异常
		nocontentLayout = (LinearLayout) view.findViewById(R.id.noContentLayout);// 暂无方案
		bn_refresh_network = (Button) networkFailLayout
				.findViewById(R.id.bn_refresh_network);// 刷新网络
		// One listener class serves both retry buttons and tells them apart by view id.
		bn_refresh_network.setOnClickListener(new onClickListener());
		// The retry button is looked up inside failLayout, so it exists only as part of that
		// layout.
		failLayout.findViewById(R.id.bn_refresh).setOnClickListener(new onClickListener());

		listView = (ListView) view
				.findViewById(R.id.schemecenter_companyscheme_listView);// 展示所有方案

		// No connectivity check comes first; the outcome arrives later as handler messages 3, 6 or
		// 7.
		getJSONByVolley();// 获取数据
	}

	/**
	 * 按钮监听事件
	 * 
	 */
	private class onClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bn_refresh:// 刷新
				// Swap the failure layout for the loading layout before retrying, so the user sees
				// progress.
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			case R.id.bn_refresh_network:// 刷新网络
				// When the network is back the network-failure layout gives way to the loading
				// layout and the schemes are asked for again.
				if (NetWorkHelper.checkNetState(getActivity())) {
					networkFailLayout.setVisibility(View.GONE);
					loadLayout.setVisibility(View.VISIBLE);
					getJSONByVolley();
				}
				// While still offline the click does nothing and the network-failure layout stays.
				break;
			}
		}
	}

	/**
	 * 判断网络是否链接了
	 */
	private void isNetworkConnected() {
		// Fetches when a connection exists, otherwise replaces the loading layout with the
		// network-failure layout.
		if (NetWorkHelper.checkNetState(getActivity())) {
			getJSONByVolley();
		} else {
			loadLayout.setVisibility(View.GONE);
			networkFailLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the latest request; each fetch replaces it with a new one.
	 */
	JsonObjectHttpRequest jsonObjectRequest;

	@SuppressWarnings("deprecation")
	private void getJSONByVolley() { // 以Get方式请求并解析返回的JSONObject
		// The fragment's one RequestQueue is made on the first call and stopped in onDestroy.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getActivity());
		jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.GET,
				UrlAddress.company_scheme,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject root) {
						try {
							// A reply without a "companySchemes" array throws JSONException and
							// ends in code 6.
							JSONArray jsonArray = root.getJSONArray("companySchemes");
							// An empty array sends code 7 and leaves the previous list untouched,
							// because the clear happens only on non-empty data.
							if (jsonArray.length() > 0) {
								companySchemes.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									CompanyScheme companyScheme = new CompanyScheme();
									JSONObject jsonobject = (JSONObject) jsonArray.get(i);
									companyScheme.setSchemeId(jsonobject.getString("id"));
									companyScheme.setSchemeName(jsonobject.getString("schemeName"));
									companyScheme.setTotalWorkHours(jsonobject.getString("totalWorkingHours"));
									// The task count is the length of the nested task array as a
									// string, e.g. three tasks give "3".
									companyScheme.setTaskNum(""+ jsonobject.getJSONArray("companySchemeTasks").length());
									companyScheme.setUseNum(jsonobject.getString("usageCount"));
									// 项目类相关字段
									JSONObject projectClass = jsonobject.getJSONObject("projectClass");
									// projectClassId becomes the sort key in handler code 3.
									companyScheme.setProjectClassId(projectClass.getString("projectClassId"));
									companyScheme.setProjectClassName(projectClass.getString("projectClassName"));
									// A JSONException on any entry abandons the loop and shows the
									// failure layout (message 6).
									companySchemes.add(companyScheme);
								}
								handler.sendEmptyMessage(3);
							}else{
								handler.sendEmptyMessage(7);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(6);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// networkResponse is null when no HTTP reply arrived, e.g. on a
							// timeout, so the NullPointerException lands in the catch and still
							// sends code 6.
							int code = error.networkResponse.statusCode;
							Log.w("statusCode", code + "");
							// Status 419 is passed to Catch419 first, and the failure layout is
							// shown afterwards either way.
							if (code == 419) {
								Catch419.catch419(getActivity());
							}
							handler.sendEmptyMessage(6);
						} catch (Exception e) {
							handler.sendEmptyMessage(6);
						}
					}
				}, null);
		requestQueue.add(jsonObjectRequest);
	}

	
	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the fragment
	 * and all layout changes happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 101 shows a login error toast and leaves for the preview page.
			if (msg.what == 101) {
				Toast.makeText(getActivity(), "手机号或密码错误，请重新登录",
						Toast.LENGTH_SHORT).show();
				enterPreviewPage();
			}
			if (msg.what == 102) {
				// Code 102 does the same as 101 without the toast, after a 500 ms delay.
				SchemeCenterCompanyScheme.this.handler.postDelayed(new Runnable() {
					public void run() {
						enterPreviewPage();
					}
				}, 500);
			}
			if (msg.what == 100) {
				// Loading again
				getJSONByVolley();
			}
			//加载数据
			if (msg.what == 3) {
				loadLayout.setVisibility(View.GONE);
				// 升序排列所属类别
				Collections.sort(companySchemes,new Comparator<CompanyScheme>() {
							@Override
							public int compare(CompanyScheme b1, CompanyScheme b2) {
								return b1.getProjectClassId().compareTo(b2.getProjectClassId());
							}
						});
				// A new adapter is made on every code 3 and receives this handler.
				companySchemeSchemeAdapter = new CompanySchemeSchemeAdapter(getActivity(),companySchemes,handler);
				listView.setAdapter(companySchemeSchemeAdapter);
			}
			if (msg.what == 4) {
				Bundle bundle = msg.getData();
				String schemeId = bundle.getString("schemeId");
				String schemeName = bundle.getString("schemeName");
				// 直接下达任务
				Intent directOfficeIntent = new Intent(getActivity(),SchemeCenterDirectOfficeActivity.class);
				directOfficeIntent.putExtra("schemeId", schemeId);
				directOfficeIntent.putExtra("schemeName", schemeName);
				directOfficeIntent.putExtra("schemeType", "companyScheme");
				getActivity().startActivity(directOfficeIntent);
			}
			if (msg.what == 5) {
				Bundle bundle = msg.getData();
				String schemeId = bundle.getString("schemeId");
				// 方案详情
				Intent schemeDetailIntent = new Intent(getActivity(),SchemeCenterSchemeDetailActivity.class);
				schemeDetailIntent.putExtra("schemeId", schemeId);
				schemeDetailIntent.putExtra("schemeType", "companyScheme");
				schemeDetailIntent.putExtra("schemeType", "companyScheme");
				startActivity(schemeDetailIntent);
			}
			if (msg.what == 6) {
				loadLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
			}
			// Code 7 is the empty state; the list keeps whatever adapter it already had.
			if (msg.what == 7) {
				loadLayout.setVisibility(View.GONE);
				nocontentLayout.setVisibility(View.VISIBLE);
			}
		};
	};



	/**
	 * Finishing the host activity after starting ExperienceActivity keeps Back from returning to
	 * it.
	 */
	private void enterPreviewPage(){
		Intent experienceIntent = new Intent(getActivity(),ExperienceActivity.class);
		startActivity(experienceIntent);
		getActivity().finish();
	} 

	public void onStop() {
        super.onStop();
        // Cancels requests in the queue tagged with this fragment.
        requestQueue.cancelAll(this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's worker threads; a later fetch would reuse this stopped queue, because
		// requestQueue is not reset.
		requestQueue.stop();
	}


}
