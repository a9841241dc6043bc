/*
 * Fetches the company's account statistics with a Volley POST, keeps the response fields in member
 * variables, then shows them as labels and three progress bars. companyInfoByVolley runs once from
 * onCreate and again from the refresh button. Its success listener fills the fields and posts
 * message 1 to the base-class handler; handleMessage then hides the loading view and calls
 * initView. Failures post message 2, which swaps in the failure view and its refresh button.
 * initView parses and reads those fields, so it must run only after a response has set them.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class PersonCenterCompanyInfoActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout backLinearLayout;

	/**
	 * Header text, passed to setHeadTitle in onCreate.
	 */
	private String title = "\u516c\u53f8\u4fe1\u606f";

	private RequestQueue requestQueue;

	private LinearLayout loadLayout;

	private LinearLayout failLayout;

	private Button bn_refresh;

	/**
	 * The member and SMS counts stay the raw strings from the response and are parsed to int only
	 * in initView, so a non-numeric value fails there rather than in the listener.
	 */
	private String memberNum;

	private String totalSmsNumber;

	private String overSmsNumber;

	private String overMembers;

	/**
	 * 到期时间
	 */
	private String expirationTime;

	/**
	 * 计划用量时间进度（百分比）
	 */
	private int progress;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personcenter_company_info);

		// Queue owned by this activity; both the first load and each refresh go through it.
		requestQueue = Volley.newRequestQueue(this);

		setHeadTitle(title);

		failLayout = (LinearLayout) this.findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) this.findViewById(R.id.view_loading);
		bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
		bn_refresh.setOnClickListener(this);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(this);

		// The first load starts straight away; the screen is filled only when handleMessage
		// receives message 1.
		companyInfoByVolley();

	}

	/**
	 * 初始化页面
	 */
	public void initView() {

		// 总成员数
		TextView totalmemberTextView = (TextView) findViewById(R.id.companyinfo_totalmembertext);
		// Label text is a fixed prefix, the count string as received, and a fixed suffix.
		totalmemberTextView.setText("\u6210\u5458\u603b\u6570" + memberNum + "\u4eba");

		// 已使用人数
		TextView usedmemberTextView = (TextView) findViewById(R.id.companyinfo_usedmembertext);
		usedmemberTextView.setText("\u5df2\u4f7f\u7528\u4eba\u6570" + overMembers + "\u4eba");

		// 成员进度条
		ProgressBar progress_member = (ProgressBar) findViewById(R.id.companyinfo_progress_member);
		// Integer percent of used members over total, with a total of zero mapped to 0 to avoid
		// dividing by zero; for example 7 used of 20 gives 7 * 100 / 20 = 35.
		progress_member.setProgress(Integer.parseInt(memberNum) == 0 ? 0 : Integer.parseInt(overMembers) * 100
				/ Integer.parseInt(memberNum));

		// 总短信条数
		TextView totalsmsTextView = (TextView) findViewById(R.id.companyinfo_totalsmstext);
		totalsmsTextView.setText("\u53ef\u4f7f\u7528\u603b\u6570" + totalSmsNumber + "\u6761");

		// 已使用短信数
		TextView usedsmsTextView = (TextView) findViewById(R.id.companyinfo_usedsmstext);
		usedsmsTextView.setText("\u5df2\u4f7f\u7528" + overSmsNumber + "\u6761");

		// 短信进度条
		ProgressBar progress_sms = (ProgressBar) findViewById(R.id.companyinfo_progress_sms);
		// Same rule for SMS; for example 150 used of 1000 gives 150 * 100 / 1000 = 15, and a total
		// of 0 gives 0.
		progress_sms.setProgress(Integer.parseInt(totalSmsNumber) == 0 ? 0 : Integer.parseInt(overSmsNumber) * 100
				/ Integer.parseInt(totalSmsNumber));

		// 计划用量进度条
		ProgressBar progress_plan = (ProgressBar) findViewById(R.id.companyinfo_progress_plan);
		// Percent of the plan period elapsed, computed in the response listener; it stays 0 if the
		// dates never parsed.
		progress_plan.setProgress(progress);

		// 计划用量到期时间
		TextView expirationTimeTextView = (TextView) findViewById(R.id.companyinfo_expirationTimetext);

		// A value with a "T" between its date and time parts is shown with a space there instead.
		expirationTimeTextView.setText(expirationTime.replace("T", " "));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		// Refresh hides the failure view, shows the loading view, and repeats the same request.
		case R.id.bn_refresh:
			failLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.VISIBLE);
			companyInfoByVolley();
		}
	}

	/**
	 * 获取公司信息
	 */
	private void companyInfoByVolley() {

		// POST to companyInfo with no body parameters (the trailing null).
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.companyInfo,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (PersonCenterCompanyInfoActivity.this == null) {

							return;

						}

						try {

							JSONObject companyinfo = response
									.getJSONObject("baseCompany");

							// memberNum comes from the top level of the response; every other
							// field comes from the nested baseCompany object.
							memberNum = response.getString("memberNum");

							expirationTime = companyinfo
									.getString("expirationTime");
							String purchaseDate = companyinfo
									.getString("purchaseDate");
							try {
								// DateFormat.parse reads only as much text as the pattern needs,
								// so a value carrying a time after the day still parses, to
								// midnight of that day.
								Date expirationTimeDate = new SimpleDateFormat(
										"yyyy-MM-dd").parse(expirationTime);
								Date purchaseDateDate = new SimpleDateFormat(
										"yyyy-MM-dd").parse(purchaseDate);

								long n1 = expirationTimeDate.getTime();
								long n2 = purchaseDateDate.getTime();
								long diff = Math.abs(n1 - n2);
								Date nowDate = new Date();
								long n3 = nowDate.getTime();
								@SuppressWarnings("unused")
								Integer days = (int) (diff / (1000 * 60 * 60 * 24));
								// Elapsed time since purchase as a percent of the
								// purchase-to-expiration span; for example, 25 days into a 100-day
								// plan gives 25. After expiration the value goes above 100.
								progress = (int) ((n3 - n2) * 100 / (n1 - n2));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							totalSmsNumber = companyinfo
									.getString("totalSmsNumber");
							overSmsNumber = companyinfo
									.getString("overSmsNumber");
							overMembers = companyinfo.getString("overMembers");

							if (companyinfo != null) {

								// Delivered to handleMessage on the handler's thread, which builds
								// the views.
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
							// Volley leaves networkResponse null when no HTTP response arrived, as
							// on a timeout; the resulting exception is caught below and also posts
							// message 2.
							int statusCode = error.networkResponse.statusCode;

							Log.w("statusCode", statusCode + "");

							// Status 419 is handed to Catch419 and the activity finishes, but
							// message 2 is still posted afterwards.
							if (statusCode == 419) {
								Catch419.catch419(PersonCenterCompanyInfoActivity.this);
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

	@Override
	public boolean handleMessage(Message msg) {

		// Message 1 means all fields are set, so initView can parse them.
		if (msg.what == 1) { // 获取数据成功

			loadLayout.setVisibility(View.GONE);

			initView();

		}

		if (msg.what == 2) { // 获取数据失败

			loadLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);

		}

		// Messages are also passed on to the base class.
		return super.handleMessage(msg);
	}

}
