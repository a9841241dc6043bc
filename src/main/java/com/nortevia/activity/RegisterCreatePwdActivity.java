/*
 * Lets a user set a password to finish registering the phone number passed in the intent. A
 * register tap checks both entries with RegexUtil and then posts username, mobilephone and
 * password. On success the user is stored in QHApplication, the credentials are saved under
 * nortevia_login and PayActivity opens. Back returns to the local or second registration screen
 * according to the type extra.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.RegexUtil;
import com.nortevia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 注册
 */
public class RegisterCreatePwdActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout backLinearLayout;// 头部返回按钮
	private RequestQueue requestQueue;

	/**
	 * type decides where back leads: "local" returns to RegisterLocalActivity, and any other value
	 * returns to RegisterSecondActivity with the phone and type.
	 */
	private String userPhone,type;// 用户手机号
	private String pwd_new, pwd_enternew;
	private String title = "\u521b\u5efa\u5bc6\u7801";// 头部标题

	/**
	 * Code 1 means registration succeeded; code 2 means it failed, and the message depends on
	 * whether the bundle's userStatus is "y".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(RegisterCreatePwdActivity.this, "\u6ce8\u518c\u6210\u529f\uff01", 3)
						.show();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("mobilephone", userPhone);
				map.put("password", pwd_new);
				// Saved under the same nortevia_login key and field names that
				// PushMessageActivity.loadData reads back to log in again.
				SharedPreferencesUtil.saveMsg("nortevia_login", map, RegisterCreatePwdActivity.this);
				skipTo(RegisterCreatePwdActivity.this, PayActivity.class, null);
			}
			if (msg.what == 2) {
				if ("y".equals(msg.getData().getString("userStatus")))
					showToast("\u7535\u8bdd\u53f7\u7801\u5df2\u88ab\u6ce8\u518c\uff01");
				else
					showToast("\u6ce8\u518c \u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff0c\u518d\u91cd\u65b0\u6ce8\u518c\uff01");
			}
		}
	};

	/**
	 * The queue is created before anything can send a request, and onStop cancels requests on it.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		requestQueue = Volley.newRequestQueue(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_create_pwd);
		initView();
	}

	private void initView() {
		type = getIntent().getStringExtra("type");
		userPhone = getIntent().getStringExtra("userPhone");
		Button registerButton = (Button) findViewById(R.id.register_register);
		registerButton.setOnClickListener(this);

		setHeadTitle(title);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_button:
			// The type extra is read unchecked, so this screen must be started with it set.
			if(type.equals("local")){
				skipTo(RegisterCreatePwdActivity.this,
						RegisterLocalActivity.class, null);
			}else{
				Intent intent = new Intent();
				intent.putExtra("userPhone", userPhone);
				intent.putExtra("type", type);
				// The phone and type are passed back so the earlier screen gets the same extras.
				skipTo(RegisterCreatePwdActivity.this,
						RegisterSecondActivity.class, intent);
			}
			
			break;
		case R.id.register_register:
			EditText pwd_newEditText = (EditText) findViewById(R.id.register_create_new_password);
			pwd_new = pwd_newEditText.getText().toString();
			EditText pwd_enternewEditText = (EditText) findViewById(R.id.register_create_newenter_password);
			pwd_enternew = pwd_enternewEditText.getText().toString();
			// Both fields must pass RegexUtil.isPassword and be equal. If both pass but differ,
			// for example "abc123" and "abc124", a mismatch toast is shown. If either fails the
			// format check, a format toast is shown instead.
			if (RegexUtil.isPassword(pwd_new)
					&& RegexUtil.isPassword(pwd_enternew)
					&& pwd_new.equals(pwd_enternew))
				
				registerByVolley();
			else if (RegexUtil.isPassword(pwd_new)
					&& RegexUtil.isPassword(pwd_enternew)) {
				if (!pwd_new.equals(pwd_enternew))
					showToast("\u4e24\u6b21\u8f93\u5165\u4e0d\u4e00\u81f4");
			} else
				showToast("\u5bc6\u7801\u75316~10\u4f4d\u5b57\u6bcd\u3001\u6570\u5b57\u3001\u4e0b\u5212\u7ebf\u7ec4\u6210");

			break;
		default:
			break;
		}
	}

	private void registerByVolley() {
		Map<String, String> mMap = new HashMap<String, String>();
		// The phone number is sent as both username and mobilephone.
		mMap.put("username", userPhone);
		mMap.put("mobilephone", userPhone);
		mMap.put("password", pwd_new);

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST,
				UrlAddress.register,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							// getJSONObject throws when "user" is missing, so a failed
							// registration normally arrives through the catch, which also sends
							// code 2.
							JSONObject user = response.getJSONObject("user");
							if ( user != null) {
								String userId = user.getString("userId");
								String userName = user.getString("username");
								QHApplication.application.setUserId(userId);
								QHApplication.application.setUserName(userName);
								QHApplication.application
										.setMobilephone(userPhone);
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only shows a toast; no handler code is sent, so nothing
						// is saved and the screen stays open.
						Toast.makeText(RegisterCreatePwdActivity.this,
								R.string.operate_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}, mMap);
		requestQueue.add(jsonObjectRequest);
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(type.equals("local")){
				skipTo(RegisterCreatePwdActivity.this,
						RegisterLocalActivity.class, null);
			}else{
				Intent intent = new Intent();
				
				intent.putExtra("userPhone", userPhone);
				intent.putExtra("type", type);
				skipTo(RegisterCreatePwdActivity.this,
						RegisterSecondActivity.class, intent);
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels queued requests whose tag is this activity, so their callbacks do not run after
		// the screen is hidden.
		requestQueue.cancelAll(this);
	}
}
