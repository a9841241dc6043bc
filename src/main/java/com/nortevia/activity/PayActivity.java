/*
 * Purchase runs as three chained steps. The pay button POSTs the company name to payOrder.
 * orderListener takes the returned orderId, gets a status from PayService.pay and POSTs both to
 * orderResult. resultListener, on a true result, stores the new company in the application and
 * opens FourCenterActivity. The progress dialog shown on the tap is dismissed at each end point.
 * errorListener serves both requests.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.PubBaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.Company;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.stub.PayService;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.UrlAddress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买：生成订单（payOrder），交给支付服务支付，再把支付结果报给服务器（orderResult）；
 * 支付成功后用户有了企业，像登录成功一样进入主页面
 */
public class PayActivity extends PubBaseActivity implements View.OnClickListener {
	private RequestQueue requestQueue;
	private EditText companyNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		setHeadTitle("购买");
		requestQueue = Volley.newRequestQueue(this);
		companyNameEditText = (EditText) findViewById(R.id.pay_company_name);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.pay_btn:
			showDialog("正在支付...");
			Map<String, String> mMap = new HashMap<String, String>();
			// The name is trimmed; an empty name is sent as it is.
			mMap.put("companyName", companyNameEditText.getText().toString().trim());
			requestQueue.add(new JsonObjectHttpRequest(Request.Method.POST, UrlAddress.payOrder,
					orderListener, errorListener, mMap));
			break;
		}
	}

	// 订单已生成：交给支付服务，再报告支付服务的回答
	private Response.Listener<JSONObject> orderListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				// A missing orderId jumps to the catch, which closes the dialog and stops before
				// the second request.
				String orderId = response.getString("orderId");
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("orderId", orderId);
				// The status from PayService.pay is forwarded without being checked here; the
				// server's "result" decides the outcome.
				mMap.put("resultStatus", PayService.pay(orderId));
				requestQueue.add(new JsonObjectHttpRequest(Request.Method.POST, UrlAddress.orderResult,
						resultListener, errorListener, mMap));
			} catch (JSONException e) {
				dismissDialog();
				showToast("订单生成失败，请重试");
			}
		}
	};

	/**
	 * Handles the orderResult reply, the last step of the chain.
	 */
	private Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Dismissed before parsing, so the dialog closes on success, on refusal and on a
			// malformed reply.
			dismissDialog();
			try {
				if (response.getBoolean("result")) {
					// 与登录时一样把企业信息存放在application中
					JSONObject company = response.getJSONObject("company");
					Company setCompany = new Company();
					setCompany.setCompanyId(company.getString("companyId"));
					setCompany.setCompanyName(company.getString("companyName"));
					// Adds the company to the list and makes it current; the manager id comes from
					// the nested "baseUser" object.
					QHApplication.application.getCompanyList().add(setCompany);
					QHApplication.application.setCompanyId(setCompany.getCompanyId());
					QHApplication.application.setCompanyName(setCompany.getCompanyName());
					QHApplication.application.setCompanyManagerId(company.getJSONObject("baseUser").getString("userId"));
					showToast("支付成功");
					skipTo(PayActivity.this, FourCenterActivity.class, null);
				} else {
					showToast("支付未完成，购买后才能使用");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by both requests, so a failure at either step closes the dialog; 419 hands off to
	 * Catch419 and closes the page.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissDialog();
			if (error.networkResponse != null && error.networkResponse.statusCode == 419) {
				Catch419.catch419(PayActivity.this);
				finish();
			} else {
				showToast("网络过慢，连接服务器超时，请检查网络后重试");
			}
		}
	};

	// 没有企业不能进入主页面，返回体验首页
	@Override
	public void onBackPressed() {
		// The header back button also routes here through onClick.
		skipTo(this, ExperienceActivity.class, null);
	}
}
