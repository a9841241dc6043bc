/*
 * Changes the account phone number after a code check. A TextWatcher enables the send button only
 * for a number that passes RegexUtil.isPhone; a confirm dialog then calls sendValidCodeByVolley.
 * The returned code reaches handleMessage through a one-second Timer that also drives a 60-second
 * resend countdown. The next button is enabled only for six digits and compares them with vercode
 * before modifymoblieByVolley posts the number. Success (message 1) saves the number to the
 * application and to the "nortevia_login" preferences and finishes; a failed request (message 2)
 * shows a notice dialog. vercode is state shared by the watcher, the dialog, the timer messages
 * and the click check.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.nortevia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class PersonCenterProfilePhoneActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout back_buttonLinearLayout;
	private Button bt_next;
	private Button verButton;
	private EditText phoneEditText;
	private EditText vercodeEditText;
	private String title = "修改手机号码";
	/**
	 * Set only by the watcher when the text passes RegexUtil.isPhone, so it holds the last valid
	 * number typed, not necessarily the current text.
	 */
	private String mobilephone;
	// 验证码
	private String vercode;
	// 定时器：
	private Timer timer;
	// 计时前最大秒数：
	private int maxSeconds = 60;
	private RequestQueue requestQueue;
	/**
	 * Kept in a field so the dismiss listener built in handleMessage can reach the dialog it
	 * belongs to.
	 */
	private EnsureDialog ensureDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.personcenter_profile_phone);
		setHeadTitle(title);
		back_buttonLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		back_buttonLinearLayout.setOnClickListener(this);

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);

		verButton = (Button) findViewById(R.id.personcenter_profile_phone_sendbt);
		verButton.setOnClickListener(this);

		phoneEditText = (EditText) findViewById(R.id.personcenter_profile_phone_phone);

		phoneEditText.addTextChangedListener(new EditChangedListener(
				R.id.personcenter_profile_phone_phone));
		vercodeEditText = (EditText) findViewById(R.id.personcenter_profile_phone_vercode);
		vercodeEditText.addTextChangedListener(new EditChangedListener(
				R.id.personcenter_profile_phone_vercode));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			skipTo(this, PersonCenterProfileActivity.class, null);
			break;
		case R.id.bt_next:
			// A null vercode means no code has arrived for the current number, so the check fails
			// instead of matching.
			if (vercode != null && vercode.equals(vercodeEditText.getText().toString())) {
				// 输入手机号码成功，提交到服务器
				modifymoblieByVolley();
			} else {
				showToast("验证码不正确！");
			}
			break;
		case R.id.personcenter_profile_phone_sendbt:
			new EnsureDialog(this, "提示", "我将发送验证码到:" + mobilephone, "取消",
					"确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel re-enables the number field so the user can correct the
							// number.
							phoneEditText.setEnabled(true);
							phoneEditText.requestFocus();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing first lets the first timer tick of this request capture the
							// new code, because handleMessage fills vercode only while it is null.
							vercode = null;
							sendValidCodeByVolley();
						}
					}).show();

			break;
		}

	}

	@Override
	public void onBackPressed() {
		skipTo(this, PersonCenterProfileActivity.class, null);
	}

	class EditChangedListener implements TextWatcher {
		private int id;

		public EditChangedListener(int id) {
			this.id = id;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			// One listener class serves both fields; the id passed to the constructor picks the
			// branch.
			if (id == R.id.personcenter_profile_phone_phone) {
				// 换了号码，原验证码作废
				vercode = null;
				String mobile = phoneEditText.getText().toString();
				if (RegexUtil.isPhone(mobile)) {
					mobilephone = phoneEditText.getText().toString();
					verButton.setEnabled(true);
				} else {
					verButton.setEnabled(false);
				}

			} else if (id == R.id.personcenter_profile_phone_vercode) {
				// 输入内容不覆盖服务器下发的验证码
				String inputCode = vercodeEditText.getText().toString();
				if (RegexUtil.validStr(inputCode, "[0-9]{6}")) {
					bt_next.setEnabled(true);
				} else {
					bt_next.setEnabled(false);
				}
			}
		}
	}

	private void modifymoblieByVolley() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("mobilephone", mobilephone);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST,
				UrlAddress.modifyUserProfile,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							if (result) {
								// Saving the number and finishing happen in handleMessage on
								// message 1.
								handler.sendEmptyMessage(1);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							if (statusCode == 419) {
								Catch419.catch419(PersonCenterProfilePhoneActivity.this);
								finish();
							}
							// Reached for any HTTP error, including a 419 after Catch419 and
							// finish; a missing networkResponse lands in the catch and sends the
							// same message.
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}
					}

				}, mMap);
		requestQueue.add(jsonObjectRequest);

	}

	/**
	 * 发送验证码
	 */
	private void sendValidCodeByVolley() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("mobilephone", mobilephone);

		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST,
				UrlAddress.sendValidCode,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							final String androidRegisterValidateCode = response
									.getString("androidRegisterValidateCode");
							// The test is against the literal text "null", and org.json's
							// getString returns that text for a JSON null, so such a reply takes
							// the else branch and shows the toast instead.
							if (!androidRegisterValidateCode.equals("null")) {
								application
										.setAndroidRegisterValidateCode(androidRegisterValidateCode);
								timer = new Timer();
								// The task runs on the timer's own thread and only posts message 3
								// through handler, at once and then every 1000 ms; all view
								// changes happen in handleMessage.
								timer.schedule(new TimerTask() {
									public void run() {
										Message msg = handler.obtainMessage();
										Bundle b = new Bundle();

										b.putString("verCode",
												androidRegisterValidateCode);
										msg.setData(b);
										msg.what = 3;
										handler.sendMessage(msg);

									}
								}, 0, 1000);
							} else {
								showToast("该号码已注册!");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							if (statusCode == 419) {
								Catch419.catch419(PersonCenterProfilePhoneActivity.this);
								finish();
							}
							Toast.makeText(PersonCenterProfilePhoneActivity.this,
									R.string.operate_fail, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Toast.makeText(PersonCenterProfilePhoneActivity.this,
									R.string.operate_fail, Toast.LENGTH_SHORT)
									.show();
						}
					}

				}, mMap);
		requestQueue.add(jsonObjectRequest);

	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 3) {

			// Disabling the number field during the countdown stops the number from being edited
			// after the code was sent to it.
			if (phoneEditText.isEnabled()) {
				phoneEditText.setEnabled(false);
			}
			if (vercode == null) {
				// 重新计时，只取第一次验证码
				vercode = msg.getData().getString("verCode");
			}
			// The send button is enabled only on the first tick, so focus moves to the code field
			// once.
			if (verButton.isEnabled()) {
				verButton.setEnabled(false);
				findViewById(R.id.personcenter_profile_phone_vercode)
						.requestFocus();
			}
			// The post-decrement shows the value before lowering it: the first tick shows 60 and
			// leaves 59, so the 61st tick shows 0, drops maxSeconds to -1 and triggers the reset
			// below.
			verButton.setText("重发(" + maxSeconds-- + ")");
			if (maxSeconds < 0) {
				phoneEditText.setEnabled(true);
				verButton.setText("重新获取");
				verButton.setEnabled(true);
				// Resetting to 60 and cancelling the timer lets the next send start a fresh
				// countdown with a new Timer.
				maxSeconds = 60;
				timer.cancel();
			}
		}
		if (msg.what == 1) {
			// 保存到Session
			application.setMobilephone(mobilephone);
			HashMap<String, Object> login = new HashMap<String, Object>();
			login.put("mobilephone", mobilephone);
			// Writes the new number under the login preferences key, so the stored login record
			// carries it.
			SharedPreferencesUtil.saveMsg("nortevia_login", login, this);
			finish();
		}
		// Message 2 comes only from the error listener of modifymoblieByVolley.
		if (msg.what == 2) {
			OnClickListener ensureListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					ensureDialog.dismiss();
				}
			};
			ensureDialog = new EnsureDialog(this, "网络拥堵，请稍候重试",
					"我知道了", ensureListener);
			ensureDialog.show();
		}
		return super.handleMessage(msg);
	}
}
