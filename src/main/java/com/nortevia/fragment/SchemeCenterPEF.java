/*
 * Shows the public welfare schemes in a pull-to-refresh list, loading the first 20 from the
 * server. getJSONByVolley parses the reply into the staging list companySchemeSup and posts code
 * 3. The handler then clears companySchemes, copies the staged items in, and either binds a new
 * adapter or notifies the current one. isSwitch picks between those two paths and is set again on
 * each onResume. isFresh marks a pull-to-refresh so code 3 can end the refresh animation. Failures
 * go through code 6 to the failure layout, and codes 4 and 5 open other screens with scheme data
 * from the message Bundle.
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
import com.nortevia.adapter.PEFSchemeAdapter;
import com.nortevia.base.BaseFragment;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.CompanyScheme;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.ACache;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.NetWorkHelper;
import com.nortevia.view.XListViewForFresh;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 公益方案（Publish Welfare Scheme）
 */
public class SchemeCenterPEF extends BaseFragment implements XListViewForFresh.IXListViewListener  {

	private String TAG = SchemeCenterPEF.class.getSimpleName();
	private View view;
	private PEFSchemeAdapter pEFSchemeAdapter;
	private LinearLayout failLayout, loadLayout, networkFailLayout;
	private Button bn_refresh_network;
	/**
	 * Staging list written only by the response listener; the adapter's list is changed only
	 * inside handler code 3.
	 */
	private List<CompanyScheme> companySchemeSup;
	private String cuCompanyId,userId;// 登录人的ID
	
	/**
	 * Set by onRefresh and cleared by code 3 once stopRefresh has run.
	 */
	private boolean isFresh = false;
	private List<CompanyScheme> companySchemes;
	private RequestQueue requestQueue;
	/**
	 * True means the next code 3 builds a new adapter; it starts true and onResume sets it true
	 * again.
	 */
	private boolean isSwitch = true;
	private XListViewForFresh listView;
	private ACache mCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.schemecenter_companyscheme, null);
		init(view);
		return view;
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void init(View view) {
		companySchemeSup = new ArrayList<CompanyScheme>();
		companySchemes = new ArrayList<CompanyScheme>();
		// Obtain the app-wide cache and read the company and user ids from the application object.
		mCache = ACache.get(getActivity());
		application = (QHApplication)getActivity().getApplicationContext();
		cuCompanyId=application.getCompanyId();
		userId = application.getCurrentUserId();
		/** 各种布局 */
		failLayout = (LinearLayout) view.findViewById(R.id.view_load_fail);// 数据加载失败
		loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);// 正在加载
		networkFailLayout = (LinearLayout) view .findViewById(R.id.view_network_fail);// 网络异常
		bn_refresh_network = (Button) networkFailLayout .findViewById(R.id.bn_refresh_network);// 刷新网络
		bn_refresh_network.setOnClickListener(new onClickListener());
		failLayout.findViewById(R.id.bn_refresh).setOnClickListener(new onClickListener());

		listView = (XListViewForFresh) view.findViewById(R.id.schemecenter_companyscheme_listView);// 展示所有方案
		// Pull-to-refresh calls onRefresh on this fragment.
		listView.setXListViewListener(this);
		
		// Loading starts here without a connectivity check; the result arrives through handler
		// codes 3 or 6.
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
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			case R.id.bn_refresh_network:// 刷新网络
				// While offline the click does nothing and the network-failure layout stays.
				if (NetWorkHelper.checkNetState(getActivity())) {
					networkFailLayout.setVisibility(View.GONE);
					loadLayout.setVisibility(View.VISIBLE);
					getJSONByVolley();
				}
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

	JsonObjectHttpRequest jsonObjectRequest;

	@SuppressWarnings("deprecation")
	private void getJSONByVolley() { // 以Get方式请求并解析返回的JSONObject
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getActivity());
		// The query is fixed at limit 20 and start 0, so a refresh reloads the same first page
		// instead of appending.
		String url = UrlAddress.public_scheme+"?limit=20"+"&start=0";
		jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.GET,url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject root) {
						try {
							// The items sit under pageBean.list; a missing key throws
							// JSONException and ends in code 6.
							JSONArray jsonArray = root.getJSONObject("pageBean").getJSONArray("list");
							// An empty list posts no message, so the layouts and any running
							// refresh stay as they were.
							if (jsonArray.length() > 0) {
								companySchemeSup.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									CompanyScheme companyScheme = new CompanyScheme();
									JSONObject jsonobject = (JSONObject) jsonArray.get(i);
									// get() plus concatenation turns a numeric or string id into
									// text, e.g. 42 becomes "42".
									companyScheme.setSchemeId(""+ jsonobject.get("id"));
									companyScheme.setSchemeName(jsonobject.getString("name"));
									companyScheme.setTotalWorkHours(jsonobject.getString("totalWorkingHours"));
									// The task count is the length of publicTasks as a string.
									companyScheme.setTaskNum(""+ jsonobject.getJSONArray("publicTasks").length());
									companyScheme.setUseNum(jsonobject.getString("usageCounter"));
									companySchemeSup.add(companyScheme);
								}
								handler.sendEmptyMessage(3);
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
							// networkResponse is null when no HTTP reply arrived, so the exception
							// falls into the catch, which also sends code 6.
							int code = error.networkResponse.statusCode;
							Log.w("statusCode", code + "");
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

	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				Toast.makeText(getActivity(), "手机号或密码错误，请重新登录",Toast.LENGTH_SHORT).show();
				enterPreviewPage();
				break;
			case 102:
				SchemeCenterPEF.this.handler.postDelayed(new Runnable() {
					public void run() {
						enterPreviewPage();
					}
				}, 500);
				break;
			case 100:
				// Loading again
				getJSONByVolley();
				break;
				
			//加载数据	
			case 3:
				// Both branches below refill companySchemes from the staging list after this
				// clear.
				companySchemes.clear();
				// End the pull-to-refresh animation only when this load came from onRefresh.
				if(isFresh){
					listView.stopRefresh();
					isFresh = false;
				}
				loadLayout.setVisibility(View.GONE);
				if (isSwitch) {
					isSwitch = false;
					companySchemes.addAll(companySchemeSup);
					pEFSchemeAdapter = new PEFSchemeAdapter(getActivity(), companySchemes, handler);
					listView.setAdapter(pEFSchemeAdapter);
				} else {
					companySchemes.addAll(companySchemeSup);
					// The existing adapter is only told to redraw; no new adapter is built.
					pEFSchemeAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				Bundle bundle = msg.getData();
				String schemeId = bundle.getString("schemeId");
				String schemeName = bundle.getString("schemeName");
				// 直接下达任务
				Intent directOfficeIntent = new Intent(getActivity(),
						SchemeCenterDirectOfficeActivity.class);
				directOfficeIntent.putExtra("schemeId", schemeId);
				directOfficeIntent.putExtra("schemeName", schemeName);
				// Unlike the company scheme list, no schemeType extra is sent here.
				startActivity(directOfficeIntent);
				break;
			case 5:
				Bundle bundle2 = msg.getData();
				String schemeId2 = bundle2.getString("schemeId");
				// 方案详情
				Intent schemeDetailIntent = new Intent(getActivity(),
						SchemeCenterSchemeDetailActivity.class);
				schemeDetailIntent.putExtra("schemeId", schemeId2);
				startActivity(schemeDetailIntent);
				break;
			case 6:
				loadLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	private void enterPreviewPage(){
		Intent experienceIntent = new Intent(getActivity(),ExperienceActivity.class);
		startActivity(experienceIntent);
		getActivity().finish();
	} 

	/**
	 * Responses arrive as later main-thread events, so isFresh is set before any code 3 from this
	 * request is handled.
	 */
	@Override
	public void onRefresh() {
		getJSONByVolley();
		isFresh = true;
	}

	@Override
	public void onResume() {
		// The next load after returning to this page binds a new adapter.
		isSwitch = true;
		super.onResume();
	}

	
	public void onStop() {
        super.onStop();
        // Cancels requests in the queue tagged with this fragment.
        requestQueue.cancelAll(this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's threads; requestQueue is not reset, so a later fetch would add to the
		// stopped queue.
		requestQueue.stop();
	}
}
