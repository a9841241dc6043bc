/*
 * Lets the user change the account email: onClick checks the typed address with RegexUtil.isEmail,
 * and modifyUserProfileByVolley posts it to the profile endpoint. A true "result" in the reply
 * stores the email in the application object and sends message 1, which handleMessage turns into a
 * return to the profile screen. The back button and back press also return there.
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
import com.nortevia.utils.RegexUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class PersonCenterProfileEmailActivity extends BaseActivity implements
		OnClickListener {

	private String title = "修改邮箱";
	private LinearLayout back_buttonLinearLayout;
	private Button bt_next;
	/**
	 * Captured in onClick just before the request and read again in the success callback, so the
	 * value saved is the one that was sent.
	 */
	private String email;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One queue per activity instance; every request made here is added to it.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.personcenter_profile_email);
		setHeadTitle(title);
		back_buttonLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		back_buttonLinearLayout.setOnClickListener(this);

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			skipTo(this, PersonCenterProfileActivity.class, null);
			break;
		case R.id.bt_next:
			EditText emialEditText = (EditText) findViewById(R.id.personcenter_profile_emial_eamil);
			email = emialEditText.getText().toString();
			// Input that fails the regex never reaches the network; only a toast is shown.
			if (RegexUtil.isEmail(email)) {
				modifyUserProfileByVolley();
			} else {
				showToast("请输入合法邮箱！");
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		skipTo(this, PersonCenterProfileActivity.class, null);
	}

	private void modifyUserProfileByVolley() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("email", email);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST,
				UrlAddress.modifyUserProfile,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (PersonCenterProfileEmailActivity.this != null) {
							try {

								// getBoolean throws JSONException when the key is missing or not a
								// boolean; that is caught below, and nothing else happens.
								boolean result = response.getBoolean("result");
								if (result) {
									application.setEmail(email);
									handler.sendEmptyMessage(1);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// networkResponse is null for errors with no HTTP reply, such as
							// timeouts; the exception is caught below and shows the same failure
							// toast.
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							// After a 419 is handed to Catch419 and the activity finishes, the
							// failure toast below is still shown.
							if (statusCode == 419) {
								Catch419.catch419(PersonCenterProfileEmailActivity.this);
								finish();
							}

							Toast.makeText(PersonCenterProfileEmailActivity.this,
									R.string.operate_fail, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Toast.makeText(PersonCenterProfileEmailActivity.this,
									R.string.operate_fail, Toast.LENGTH_SHORT)
									.show();
						}
					}

				}, mMap);
		requestQueue.add(jsonObjectRequest);

	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			skipTo(this, PersonCenterProfileActivity.class, null);
		}
		return super.handleMessage(msg);
	}

}
