/*
 * Signs a user in by phone number and password. A click on the login button checks the network and
 * the input format, shows a progress dialog and sends a Volley request through LoginHttpRequest.
 * The response listener copies user and company fields into the QHApplication singleton and
 * reports the outcome to the shared handler as a message code; the handler then closes the dialog
 * and moves on. Code 100 leads to FourCenterActivity, 102 saves the credentials and opens
 * PayActivity, and 101 and 104 only close the dialog, with 104 also showing a timeout toast. The
 * mobilephone and password fields carry the typed values into both the request and the stored
 * login map.
 */
package com.nortevia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.PubBaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.Company;
import com.nortevia.httpUtils.LoginHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.NetWorkHelper;
import com.nortevia.utils.RegexUtil;
import com.nortevia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

@SuppressLint("HandlerLeak")
public class LoginActivity extends PubBaseActivity implements View.OnClickListener {
	private String TAG = LoginActivity.class.getSimpleName();
	private EditText userNameEditText;
	private EditText passwordEditText;
	private Button loginBtn;
	private LinearLayout back_buttonLayout;
	private RequestQueue requestQueue;
	private String mobilephone;
	private String password;
	/**
	 * Runs on the main thread and turns the codes sent from the Volley listeners into UI steps;
	 * the 1000 ms postDelayed keeps the dialog visible for a second before the screen changes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// Reached only after a login that also brought company data; finish() removes this
				// screen so it is not left beneath FourCenterActivity.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						skipTo(LoginActivity.this, FourCenterActivity.class,
								null);
						finish();
					}
				}, 1000);
			}

			if (msg.what == 101) {
				dismissDialog();
			}
			// Reached when the user has no company data: userMapCompanySet is missing, company is
			// missing, or the array is empty. The credentials are saved here because the listener
			// returns before its own save, and unlike code 100 this screen is not finished.
			if (msg.what == 102) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("mobilephone", mobilephone);
                map.put("password", password);
				SharedPreferencesUtil.saveMsg("nortevia_login", map, LoginActivity.this);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						skipTo(LoginActivity.this, PayActivity.class, null);
					}
				}, 1000);
			}
            // Sent both for JSON parse failures in a response and for every Volley error, so the
            // timeout text appears in either case.
            if (msg.what == 104) {
                dismissDialog();
                showToast("网络过慢，连接服务器超时，请检查网络后重试");
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		requestQueue = Volley.newRequestQueue(this);
		userNameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		back_buttonLayout = (LinearLayout) findViewById(R.id.back_button);
		back_buttonLayout.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.login_btn);
		// 光标默认放于用户名输入栏
		userNameEditText.requestFocus();
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// 跳转到软件体验首页
			skipTo(this, ExperienceActivity.class, null);
			finish();
			break;

		case R.id.login_btn:
			if (NetWorkHelper.checkNetState(LoginActivity.this)) {
				// Both values are trimmed and kept in fields because the response listener and the
				// handler read them later.
				mobilephone = userNameEditText.getText().toString().trim();
				password = passwordEditText.getText().toString().trim();
				// Accepts 6 to 10 letters, digits or underscores; for example "abc_12" passes,
				// while "abc12" (5 characters) and "abc-123" fail.
				String passwordRegix = "^[a-z0-9A-Z_]{6,10}$";

				if (!RegexUtil.isPhone(mobilephone)
						|| !RegexUtil.validStr(password, passwordRegix)) {
					Toast.makeText(LoginActivity.this, "请填写正确手机号和密码！", Toast.LENGTH_SHORT)
							.show();
					// Leaves the switch, so invalid input gets no dialog and no request.
					break;
				} else {
					showDialog("正在登录中...");
                    loginByVolley();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

    /**
     * Posts mobilephone and password as form parameters. On success the listener fills
     * QHApplication in a fixed order: user fields first, then the company list, then the current
     * company.
     */
    private void loginByVolley() {
        requestQueue = Volley.newRequestQueue(this);
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("mobilephone", mobilephone);
        mMap.put("password", password);
            LoginHttpRequest jsonObjectRequest = new LoginHttpRequest(
                    UrlAddress.user_login,
                    new Response.Listener<JSONObject>() {
                        @SuppressWarnings("static-access")
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing "result" key throws JSONException and ends in code
                                // 104.
                                boolean result = (Boolean) response.get("result");
                                if (result) {
                                    // 取出user信息
                                    JSONObject user = response.getJSONObject("user");
                                    if (user != null) {
                                        String userId = user.getString("userId");
                                        String userName = user.getString("username");
                                        // The server's phone number replaces the typed one, so
                                        // this value is the one saved locally and stored in
                                        // QHApplication.
                                        mobilephone = user.getString("mobilephone");
                                        String email = user.getString("email");
                                        QHApplication.application.setUserId(userId);
                                        QHApplication.application.setUserName(userName);
                                        QHApplication.application.setEmail(email);
                                        QHApplication.application.setMobilephone(mobilephone);
                                        // 判断userMapCompanySet是否存在
                                        JSONArray array = null;
                                        try {
                                            // getJSONArray throws when the key is absent or is not
                                            // an array; that case counts as a user without
                                            // companies and goes to code 102.
                                            array = response.getJSONArray("userMapCompanySet");
                                        } catch (Exception e) {
                                            Log.w(TAG, e.getMessage());
                                            handler.sendEmptyMessage(102);
                                            return;
                                        }
                                        // optJSONObject returns null instead of throwing, so a
                                        // missing company also takes the 102 path.
                                        JSONObject company = response.optJSONObject("company");
                                        if (company == null) {
                                            handler.sendEmptyMessage(102);
                                            return;
                                        }
                                        if (array != null && array.length() > 0 && company != null) {
                                            String companyId = company.getString("companyId");
                                            String companyName = company.getString("companyName");
                                            String companyManagerId = company.getJSONObject("baseUser").getString("userId");
                                            // Cleared first so a repeated login replaces the
                                            // previous company list rather than appending to it.
                                            QHApplication.application.getCompanyList().clear();
                                            for (int i = 0; i < array.length(); i++) {
                                                Company setCompany = new Company();
                                                // Each entry must hold a baseCompany object; a
                                                // missing one throws JSONException, and the whole
                                                // response then ends in code 104.
                                                JSONObject o = (JSONObject) array.get(i);
                                                setCompany.setCompanyId(o.getJSONObject("baseCompany").getString("companyId"));
                                                setCompany.setCompanyName(o.getJSONObject("baseCompany").getString("companyName"));
                                                QHApplication.application.getCompanyList().add(setCompany);
                                            }
                                            QHApplication.application.setCompanyId(companyId);
                                            QHApplication.application.setCompanyName(companyName);
                                            QHApplication.application.setCompanyManagerId(companyManagerId);
                                        } else {
                                            handler.sendEmptyMessage(102);
                                            return;
                                        }
                                        // 将登录状态保存到本地
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("mobilephone", mobilephone);
                                        map.put("password", password);
                                        // Saved under the same key and with the same two entries
                                        // as in the 102 branch of the handler.
                                        SharedPreferencesUtil.saveMsg("nortevia_login", map, LoginActivity.this);
                                        handler.sendEmptyMessage(100);
                                    }
                                } else {
                                    // A false result means rejected credentials; code 101 only
                                    // closes the dialog so the user can try again.
                                    Toast.makeText(LoginActivity.this, "手机号或密码错误，请重新登录", Toast.LENGTH_SHORT).show();
                                    handler.sendEmptyMessage(101);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(104);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // networkResponse is null for timeouts and connection failures;
                                // the NullPointerException that follows is caught below and also
                                // sends 104.
                                int statusCode = error.networkResponse.statusCode;
                                Log.w("statusCode", statusCode + "");
                                // HTTP 419 is handed to Catch419 and this screen is finished; code
                                // 104 is still sent afterwards.
                                if (statusCode == 419) {
                                    Catch419.catch419(LoginActivity.this);
                                    LoginActivity.this.finish();
                                }
                                handler.sendEmptyMessage(104);
                            } catch (Exception e) {
                                handler.sendEmptyMessage(104);
                            }
                        }
                    }, mMap);
            requestQueue.add(jsonObjectRequest);
        }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back opens ExperienceActivity, the same target as the on-screen back button, and
		// finishes this screen.
		case KeyEvent.KEYCODE_BACK:
			// 跳转到软件体验首页
			skipTo(this, ExperienceActivity.class, null);
			finish();
			break;

		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
