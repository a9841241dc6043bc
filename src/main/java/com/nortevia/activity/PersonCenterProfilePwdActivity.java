/*
 * First step of a password change: the current password is checked with RegexUtil.isPassword, then
 * posted to the validation endpoint while a progress dialog is shown. The callbacks report through
 * handler messages: 1 (correct) opens the new-password screen, 2 (wrong) shows a toast, and 3
 * (request failed) shows a notice the user can dismiss. Each of these branches first dismisses the
 * progress dialog.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.RegexUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class PersonCenterProfilePwdActivity extends BaseActivity implements
		OnClickListener {
	private String title = "修改密码";
	/**
	 * Read from the field on each next click and sent as the request's only parameter.
	 */
	private String password;
	private RequestQueue requestQueue;
	private EnsureDialog ensureDialog;

	/**
	 * Declared before onCreate, but reached only after a request started from onClick posts a
	 * message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			dismissDialog();
			skipTo(this, PersonCenterProfilePwdNewActivity.class, null);
		}
		if (msg.what == 2) {
			dismissDialog();
			showToast("旧密码不正确！ ");
		}
		if (msg.what == 3) {
			dismissDialog();
			OnClickListener ensureListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					ensureDialog.dismiss();
				}
			};
			// Stored in the field so ensureListener can dismiss this same dialog.
			ensureDialog = new EnsureDialog(this, "网络拥堵，请稍候重试",
					"我知道了", ensureListener);
			ensureDialog.show();
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.personcenter_profile_pwd);
		setHeadTitle(title);
		LinearLayout back_buttonLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		back_buttonLinearLayout.setOnClickListener(this);

		Button bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			skipTo(this, PersonCenterProfileActivity.class, null);
			break;
		case R.id.bt_next:
			// 验证旧密码:
			EditText oldpwdEditText = (EditText) findViewById(R.id.personcenter_profile_oldpwd);
			password = oldpwdEditText.getText().toString();
			if (RegexUtil.isPassword(password)) {
				// The dialog stays up until handleMessage receives message 1, 2 or 3.
				showDialog("正在校验密码，请稍候..");
				validOldPwdByVolley();
			} else {
				showToast("请输入合法的密码 ");
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		skipTo(this, PersonCenterProfileActivity.class, null);
	}

	/**
	 * 验证当前密码
	 */
	private void validOldPwdByVolley() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("password", password);

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST,
				UrlAddress.validOldPwd,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							if (result) {
								handler.sendEmptyMessage(1);

							} else {
								// A false result means the server rejected the password; it maps
								// to message 2, kept apart from network failures.
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// A missing networkResponse throws here and is caught, still sending
							// message 3.
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							// After a 419 the activity finishes, and message 3 is still sent
							// below.
							if (statusCode == 419) {
								Catch419.catch419(PersonCenterProfilePwdActivity.this);
								finish();
							}
							handler.sendEmptyMessage(3);
						} catch (Exception e) {
							handler.sendEmptyMessage(3);

						}
					}

				}, mMap);
		requestQueue.add(jsonObjectRequest);

	}

}
