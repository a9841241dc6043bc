/*
 * Start screen that checks the network and, when a saved phone number and password exist, logs in
 * automatically before deciding where to go. A successful login fills QHApplication with the user,
 * the current company and the list of linked companies. Outcomes are posted to handler as codes:
 * 100 goes home after 500 ms; 101 (bad credentials) and 103 (no saved login) go to the preview
 * screen; 102 (missing company data) goes to the pay screen; 104 (network or parse error) shows a
 * retry dialog. Pending requests tagged with this activity are cancelled in onStop.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.Company;
import com.nortevia.httpUtils.LoginHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.NetWorkHelper;
import com.nortevia.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class LoadingActivity extends BaseActivity {
	private String TAG = LoadingActivity.class.getSimpleName();
	private RequestQueue requestQueue;
	/**
	 * 登录用户手机号
	 */
	private String mobilephone;
	private String password;

	HashMap<String, String> mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and requestWindowFeature are set before super.onCreate and
		// setContentView, because requestWindowFeature fails once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.welcome);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 首先判断网络是否链接上
		// 如果没有，显示，否则进入下一个
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Stores normalStart=true under "normal_start" each time the screen is attached to its
		// window, before the network check runs.
		map.put("normalStart", true);
		SharedPreferencesUtil.saveMsg("normal_start", map, this);

		isNetConnected();
	}

	private void isNetConnected() {
		boolean isNetConnected = NetWorkHelper.checkNetState(this);
		if(isNetConnected){
			// 能够进进来说明手机网络是好的
			// 判断之前是否已经登录，如果登录则自动登录
			HashMap<String, Object> hash = (HashMap<String, Object>) SharedPreferencesUtil
					.getMsg("nortevia_login", this);
			// Auto-login needs a saved "nortevia_login" map with both fields non-empty; otherwise
			// code 103 sends the user to the preview screen.
			if (hash != null && !hash.isEmpty()) {
				mobilephone = (String) hash.get("mobilephone");
				password = (String) hash.get("password");
				if (!mobilephone.equals("") && !password.equals("")) {
					mMap = new HashMap<String, String>();
					mMap.put("mobilephone", mobilephone);
					mMap.put("password", password);
					getJSONByVolley();
				} else {
					handler.sendEmptyMessage(103);
				}
			} else {
				// 进入预览页面
				handler.sendEmptyMessage(103);
			}
		}else{
			// 首先判断网络是否链接上，,如果没有，显示，否则进入下一个
			View.OnClickListener cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "重试" button runs the whole check again, so the dialog comes back until
					// the device is online or the user picks exit.
					ensureDialog.dismiss();
					isNetConnected();
				}
			};
			View.OnClickListener ensureListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ensureDialog.dismiss();
					finish();
				}
			};

			ensureDialog = new EnsureDialog(this, "提示", "设备未联网，请检查网络连接", "重试", "退出应用", cancelListener,
					ensureListener);
			ensureDialog.show();
		}
	}

	private EnsureDialog ensureDialog;

	private void getJSONByVolley() {
		String url = UrlAddress.user_login;
		LoginHttpRequest jsonObjectRequest = new LoginHttpRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A false result means the server rejected the credentials, and code
							// 101 is posted.
							Boolean result = (Boolean) response.get("result");
							if (result) {
								JSONObject user = response
										.getJSONObject("user");
								String userId = "";
								String userName = "";
								String email = "";
								if (user != null) {
									userId = user.getString("userId");
									userName = user.getString("username");
									mobilephone = user
											.getString("mobilephone");
									email = user.getString("email");
									// 将个人信息存放在application中
									QHApplication.application.setUserId(userId);
									QHApplication.application
											.setUserName(userName);
									QHApplication.application.setEmail(email);
									QHApplication.application
											.setMobilephone(mobilephone);
								}

								// A missing userMapCompanySet or company object posts 102 and
								// stops parsing; by then the user fields above are already stored
								// in QHApplication.
								JSONArray array = null;
								try {
									array = response
											.getJSONArray("userMapCompanySet");
								} catch (Exception e) {
									Log.w(TAG, e.getMessage());
									handler.sendEmptyMessage(102);
									return;
								}

								JSONObject company = response
										.optJSONObject("company");
								if (company == null) {
									handler.sendEmptyMessage(102);
									return;
								}
								String companyId = company
										.getString("companyId");
								String companyName = company
										.getString("companyName");
								// The manager id is the userId of the company's nested baseUser.
								String companyManagerId = company
										.getJSONObject("baseUser").getString(
												"userId");

								// The list is cleared before it is refilled, so repeated logins do
								// not pile up entries; for example, two array items give exactly
								// two Company objects, each with the id and name from its
								// baseCompany.
								QHApplication.application.getCompanyList().clear();
								for (int i = 0; i < array.length(); i++) {
									Company setCompany = new Company();
									JSONObject o = (JSONObject) array.get(i);
									String selectedCompanyId = o
											.getJSONObject("baseCompany")
											.getString("companyId");
									String selectedCompanyName = o
											.getJSONObject("baseCompany")
											.getString("companyName");
									setCompany.setCompanyId(selectedCompanyId);
									setCompany
											.setCompanyName(selectedCompanyName);
									QHApplication.application.getCompanyList()
											.add(setCompany);
								}

								// 将企业信息存放在Applicaiton中
								QHApplication.application
										.setCompanyId(companyId);
								QHApplication.application
										.setCompanyName(companyName);
								QHApplication.application
										.setCompanyManagerId(companyManagerId);

								handler.sendEmptyMessage(100);
							} else {
								Toast.makeText(LoadingActivity.this,
										"手机号或密码错误，请重新登录", Toast.LENGTH_SHORT)
										.show();
								handler.sendEmptyMessage(101);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Any missing or mistyped field in the response ends here and is
							// treated like a network error, with code 104.
							handler.sendEmptyMessage(104);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// networkResponse is null when no HTTP response came back; that case
							// reaches the catch and also posts 104.
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							if (statusCode == 419) {
								Catch419.catch419(LoadingActivity.this);
								finish();
							}
							// 当前网络不可用
							handler.sendEmptyMessage(104);
						} catch (Exception e) {
							// 当前网络不可用
							handler.sendEmptyMessage(104);
						}
					}
				}, mMap);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * The handler is created on the main thread while the activity is built, so its messages and
	 * the delayed Runnable are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100 || msg.what == 3) {
				// The 500 ms delay keeps the start screen up briefly before FourCenterActivity
				// opens.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enterHomePage();
					}
				}, 500);

			} else if (msg.what == 101) {
				Toast.makeText(LoadingActivity.this, "手机号或密码错误，请重新登录",
						Toast.LENGTH_SHORT).show();
				enterPreviewPage();
			} else if (msg.what == 102) {
				enterPayPage();
			} else if (msg.what == 103) {
				enterPreviewPage();
			} else if (msg.what == 104) {
				View.OnClickListener cancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
						// The retry sends the login request again, reusing mMap with the stored
						// phone number and password.
						getJSONByVolley();
					}
				};
				View.OnClickListener ensureListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
						finish();
					}
				};

				ensureDialog = new EnsureDialog(LoadingActivity.this, "提示",
						"当前网络拥堵，无法连接服务器", "重试", "退出应用", cancelListener,
						ensureListener);
				ensureDialog.show();
			}
		}
	};

	private void enterHomePage() {
		skipTo(this, FourCenterActivity.class, null);
	}

	private void enterPreviewPage() {
		skipTo(this, ExperienceActivity.class, null);
	}

	private void enterPayPage() {
		skipTo(this, PayActivity.class, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Volley cancels only queued requests whose tag is this activity.
		requestQueue.cancelAll(this);
	}
}
