/*
 * Registers with a phone number typed by the user. After a format check and a confirmation dialog,
 * it posts the number through a Volley queue to the code-sending endpoint. The response callback
 * stores the returned code and the current time in the application object, where
 * RegisterSecondActivity later checks them. It then signals the handler to open that screen with
 * type "noulocal"; a code of "null" instead produces the already-registered toast.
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
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.RegexUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class RegisterNonLocalActivity extends PubBaseActivity implements View.OnClickListener{
	private LinearLayout backBtn;
	private TextView actionBar_title;
	private TextView registrationAgreementTextView;
	private EditText userPhoneEditText;
	private String userPhone;
	private RequestQueue requestQueue;
	private String title = "注册";
	/**
	 * what == 1 opens the code-entry screen with the number and type, and what == 2 shows the
	 * already-registered toast; both are sent only from the Volley response listener.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			if(msg.what==1){
			// 跳到第二注册页面
			Intent intent = new Intent();
			intent.putExtra("userPhone", userPhone);
			intent.putExtra("type","noulocal");
			skipTo(RegisterNonLocalActivity.this, RegisterSecondActivity.class, intent);
			}
			if(msg.what==2){
				showToast("该号码已被注册！");
			}
		};
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One queue per activity instance, created before the next button can add any request to
		// it.
		requestQueue=Volley.newRequestQueue(this);
		setContentView(R.layout.register_nonlocal);
		LinearLayout search=((LinearLayout)findViewById(R.id.datacenter_classlayout));
		search.setVisibility(View.GONE);
		initView();
		setListener();
		((QHApplication) getApplication()).addActivity(this);
	}
	
	private void initView() {
		registrationAgreementTextView = (TextView) findViewById(R.id.registrationAgreement);
		actionBar_title= (TextView) findViewById(R.id.head_title);
		actionBar_title.setText(title);
		userPhoneEditText=(EditText)findViewById(R.id.register_nonlocal_phonenum);
	}
	
	private void setListener() {
		registrationAgreementTextView.setOnClickListener(this);
		backBtn = (LinearLayout) findViewById(R.id.back_button);
		backBtn.setOnClickListener(this);
		Button nextBtn=(Button)findViewById(R.id.bt_next);
		nextBtn.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			jumpInterface();						
			break;
		case R.id.bt_next:
			userPhone=userPhoneEditText.getText().toString();
			// Empty input and input failing RegexUtil.isPhone get different toasts. Only a passing
			// number reaches the dialog, and only its confirm button sends the request.
			if (userPhone!=null && userPhone.length()>0) {
				if(RegexUtil.isPhone(userPhone)){
					new EnsureDialog(this, "提示", "我将发送验证码到:"+userPhone, "取消", "确定", 
							new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendValidCodeByVolley();
						}
					}).show();
				}else{
					Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.registrationAgreement:
			registrationAgreement();
			break;
		}
	}
    private void sendValidCodeByVolley() {
    	// Read from the field again at confirm time, so the number sent is what the field holds
    	// then, and the handler later forwards this same value.
    	userPhone=userPhoneEditText.getText().toString();
		Map<String, String> mMap=new HashMap<String, String>();
		mMap.put("mobilephone", userPhone);
		JsonObjectHttpRequest jsonObjectRequest=new JsonObjectHttpRequest(Method.POST, UrlAddress.sendValidCode, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// getString throws JSONException when the key is absent, which is only
							// printed and leaves the user here. A JSON null comes back as the text
							// "null", which is treated as already registered.
							String code = response.getString("androidRegisterValidateCode");
							if(!code.equals("null")){
								// Code and issue time are kept on the application object so
								// RegisterSecondActivity can compare the typed code and enforce
								// its 60-second window.
								application.setAndroidRegisterValidateCode(code);
								application.setAndroidRegisterValidateDate( new Date());
								// 跳到第二注册页面
								handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP error only shows the generic failure message;
						// nothing is stored and no navigation happens.
						Toast.makeText(RegisterNonLocalActivity.this, R.string.operate_fail,
								Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		requestQueue.add(jsonObjectRequest);
	}
	private void registrationAgreement (){
		Uri uri = Uri.parse("http://www.portal.example/introduce/registrationAgreement.jsp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			jumpInterface();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void jumpInterface() {
		// Both the back button and the hardware back key lead to ExperienceActivity rather than
		// the previous screen.
		skipTo(RegisterNonLocalActivity.this, ExperienceActivity.class, new Intent());
	}
}
