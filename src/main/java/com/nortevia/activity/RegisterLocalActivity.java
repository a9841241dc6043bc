/*
 * Registers a user with the phone number read from the device's own line. On start it asks the
 * telephony service for the line number. An 11-character number is placed in a locked input field;
 * a failure or any other length sends the user, directly or through a dialog, toward the screen
 * for entering another number. Pressing next starts a background thread that posts the number to
 * the server and hands the returned status to a main-thread handler, which either opens password
 * creation with type "local" or offers the other-number screen.
 */
package com.nortevia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.base.PubBaseActivity;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.UrlAddress;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class RegisterLocalActivity extends PubBaseActivity implements View.OnClickListener {
	private Button nextBtn;
	private EditText userPhoneEditText;
	private TextView registrationAgreementTextView;
	private TextView otherPhonenumTextView;
	private LinearLayout backBtn;
	private String userPhone;
	private String title = "本机号码注册";
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * worker thread are handled there and may touch views and start activities; only what == 1 is
	 * acted on.
	 */
	private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
	        	//判断该用户是否已经注册
	        	if(msg.getData().getString("status").equals("y")){
	        		// A status of "y" carries the number straight to password creation with type
	        		// "local", so this path asks for no SMS code; any other status falls through
	        		// to the dialog below.
	        		Intent intent = new Intent();
					intent.putExtra("userPhone", userPhone);
					intent.putExtra("type", "local");
					skipTo(RegisterLocalActivity.this, RegisterCreatePwdActivity.class, intent);
	        	}else{
	        		new EnsureDialog(RegisterLocalActivity.this, "提示", "本机号码已注册，是否使用其他号码注册？", "返回", "确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only the confirm listener leaves for the other-number
									// screen; the other button's listener is empty, so the user
									// stays on this screen.
									skipTo(RegisterLocalActivity.this, RegisterNonLocalActivity.class, null);
								}
							}).show();
	        	}
            }
            }
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_local);
		setHeadTitle(title);
		LinearLayout search=((LinearLayout)findViewById(R.id.datacenter_classlayout));
		search.setVisibility(View.GONE);
		initView();
		initData();
		setListener();
	}
	
	private void initData() {
		String phoneNum;
		try {
			TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can throw, for example a SecurityException when phone-state
			// permission is missing. The catch then skips this screen entirely, passing type
			// "noulocal", finishes it and returns before any field is filled.
			phoneNum = phoneMgr.getLine1Number();
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.putExtra("type", "noulocal");
			skipTo(RegisterLocalActivity.this, RegisterNonLocalActivity.class, intent);
			finish();
			return;
		}
		// Accepts exactly 11 characters, the same length the next button requires. A null or
		// differently sized number, such as a 13-character one with a country prefix, leaves the
		// field empty and opens a dialog whose cancel goes to ExperienceActivity.
		if(phoneNum==null|| (phoneNum != null && phoneNum.length() != 11)){
			new EnsureDialog(RegisterLocalActivity.this, "提示", "无法获取本机号码或者获取本机号码错误，是否使用其他号码注册？", "返回", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					skipTo(RegisterLocalActivity.this, ExperienceActivity.class, new Intent());
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					skipTo(RegisterLocalActivity.this, RegisterNonLocalActivity.class, new Intent());
				}
			}).show();
		}else{
			userPhoneEditText.setText(phoneNum);
			// Disabled so the number sent later is the one read from the device.
			userPhoneEditText.setEnabled(false);
		}
	}
	
	private void initView() {
		backBtn = (LinearLayout) findViewById(R.id.back_button);
		registrationAgreementTextView = (TextView) findViewById(R.id.registrationAgreement);
		otherPhonenumTextView=(TextView) findViewById(R.id.registger_otherPhonenum);
		nextBtn = (Button) findViewById(R.id.bt_next);
		userPhoneEditText = (EditText) findViewById(R.id.register_phone_num);
	}
	private void setListener() {
		registrationAgreementTextView.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		otherPhonenumTextView.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			skipTo(RegisterLocalActivity.this,LoginActivity.class, null);
			break;
		case R.id.bt_next:
			// Stored in the field because the worker thread reads userPhone when it runs; the
			// check here is on length only, not on the characters.
			userPhone = userPhoneEditText.getText().toString();
			if (userPhone!=null && userPhone.length()==11) {
					ValidMobilePhone validMobilePhone=new ValidMobilePhone();
		        	// Daemon so a pending request does not keep the process alive; each press
		        	// starts a new thread, so repeated presses send repeated requests.
		        	validMobilePhone.setDaemon(true);
		        	validMobilePhone.start();
			}else{
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.registrationAgreement:
			registrationAgreement();
			break;
		case R.id.registger_otherPhonenum:
			skipTo(RegisterLocalActivity.this, RegisterNonLocalActivity.class, new Intent());
			break;
		}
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
			skipTo(RegisterLocalActivity.this,LoginActivity.class, null);
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Runs the registration-status check off the main thread, where Android does not allow network
	 * I/O.
	 */
	private class ValidMobilePhone extends Thread {
	    @Override    
	    public synchronized void run() {
	    	try {
	    		HttpURLConnection conn = (HttpURLConnection) new URL(UrlAddress.validMobilePhone).openConnection();
	    		conn.setDoOutput(true);
	    		// Sends the number as a form-style body; setDoOutput makes HttpURLConnection issue
	    		// a POST.
	    		conn.getOutputStream().write(("mobilephone=" + userPhone).getBytes("UTF-8"));
	    		// The \A delimiter makes next() return the whole response body as one token, which
	    		// is parsed as JSON. An empty or non-JSON body, or a missing status key, throws
	    		// and is only printed, so no message is sent and the screen stays as it was.
	    		JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	    		Message msg = handler.obtainMessage(1);
	    		msg.getData().putString("status", json.getString("status"));
	    		handler.sendMessage(msg);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}
}
