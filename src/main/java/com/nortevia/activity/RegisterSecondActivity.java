/*
 * Collects the SMS code for a number and passes the user to password creation when it matches. A
 * one-second Timer posts message 3 to a main-thread handler that counts the resend button down and
 * re-enables it at the end. The countdown starts on creation, because the code was just sent, and
 * again after each successful resend. The typed code is compared against the code and time stored
 * in the application object and is accepted only within 60 seconds of issue.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.PubBaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.httpUtils.JsonObjectHttpRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class RegisterSecondActivity extends PubBaseActivity implements
		View.OnClickListener {
	private Button verButton;
	private EditText varCodeEditText;
	private LinearLayout backLinearLayout;
	private String type = "";
	private String userPhone;
	private Timer timer;
	/**
	 * Countdown shown on the resend button; decremented on each tick and reset to 60 when it runs
	 * out.
	 */
	private int maxSeconds = 60;
	private TextView actionBar_title;
	private String title = "填写验证码";
	private RequestQueue requestQueue;
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if(msg.what==3){
				if (verButton.isEnabled()) {
					verButton.setEnabled(false);
				}
				// Shows the value, then decrements it. From 60, ticks show 60 down to 1; the tick
				// that shows 0 drops it to -1, so that same tick replaces the text, re-enables the
				// button and stops the timer, about 60 seconds after the first tick.
				verButton.setText("重发("+(maxSeconds--)+")");
				if (maxSeconds < 0) {
					verButton.setText("重新获取");
					verButton.setEnabled(true);
					maxSeconds = 60;
					timer.cancel();
				}
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue=Volley.newRequestQueue(this);
		setContentView(R.layout.register_nonlocal_second);
		LinearLayout search=((LinearLayout)findViewById(R.id.datacenter_classlayout));
		search.setVisibility(View.GONE);
		application.addActivity(this);
		// initData starts the timer before initView binds verButton. This is harmless because the
		// first tick is queued to the main looper and handled only after onCreate returns.
		initData();
		initView();
		((QHApplication) getApplication()).addActivity(this);
	}
	private void initData() {
		actionBar_title= (TextView) findViewById(R.id.head_title);
		actionBar_title.setText(title);
		type = getIntent().getStringExtra("type");
		userPhone = getIntent().getStringExtra("userPhone");
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// 每秒通知handler刷新倒计时
				Message message = new Message();
				handler.sendEmptyMessage(3);
			}
		}, 0, 1000);
	}

	private void initView() {
		varCodeEditText = (EditText) findViewById(R.id.register_second_vercode);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(this);
		verButton = (Button) findViewById(R.id.register_second_verbt);
		verButton.setOnClickListener(this);
		Button nextBtn=(Button)findViewById(R.id.register_second_bt_next);
		nextBtn.setOnClickListener(this);
		findViewById(R.id.registrationAgreement).setOnClickListener(this);
	}
	/**
	 * Same request as the number screen, but on success it also replaces the timer so the
	 * countdown restarts from maxSeconds.
	 */
	private void sendValidCodeByVolley() {
		Map<String, String> mMap=new HashMap<String, String>();
		mMap.put("mobilephone", userPhone);
		JsonObjectHttpRequest jsonObjectRequest=new JsonObjectHttpRequest(Method.POST, UrlAddress.sendValidCode, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String code = response.getString("androidRegisterValidateCode");
							if(code!=null){
								// Overwrites the stored code and issue time, so the window
								// restarts from this response and an earlier code stops matching.
								application.setAndroidRegisterValidateCode(code);
								application.setAndroidRegisterValidateDate( new Date());
								timer=new Timer();
								timer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										// 每秒通知handler刷新倒计时
										Message message = new Message();
										handler.sendEmptyMessage(3);
									}
								}, 0, 1000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegisterSecondActivity.this, R.string.operate_fail,
								Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		requestQueue.add(jsonObjectRequest);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			skipTo(RegisterSecondActivity.this,
					RegisterNonLocalActivity.class, null);
			break;
		case R.id.register_second_verbt:
			// 重新获取验证码
			sendValidCodeByVolley();
			break;
		case R.id.registrationAgreement:
			registrationAgreement();
			break;
		case R.id.register_second_bt_next:
			String validCode = varCodeEditText.getText().toString();
			String savedCode = application.getAndroidRegisterValidateCode();
			Date validateDate = application.getAndroidRegisterValidateDate();
			// Without a stored code or issue time the press does nothing and shows no message.
			if(savedCode==null||validateDate==null){
				return ;
			}
			// The window is 60,000 ms from storage: a code stored at time t is compared if next is
			// pressed at t+59 s, while t+60 s or later shows the expired message.
			long s_time=validateDate.getTime()+60*1000;
			long f_time=new Date().getTime();
			if(f_time>=s_time){
				showToast("验证码无效，请重新获取验证码！");
			}else{
				// A match forwards type and userPhone; a mismatch shows the wrong-code message,
				// and the user may retry until the window closes.
				if(f_time<s_time&&validCode.equals(application.getAndroidRegisterValidateCode())){
					Intent intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra("userPhone", userPhone);
					skipTo(RegisterSecondActivity.this,
							RegisterCreatePwdActivity.class, intent);
				}else{
					showToast("验证码错误");
				}
			}
		default:
			break;
		}
	}

	private void registrationAgreement() {
		Uri uri = Uri
				.parse("http://www.portal.example/introduce/registrationAgreement.jsp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key, like the back button, returns to the number-entry screen.
			skipTo(RegisterSecondActivity.this,
					RegisterNonLocalActivity.class, null);
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
