/*
 * Wraps one shared Apache HttpClient for the app's form POSTs, GETs, login and registration,
 * keeping the session in step with QHApplication. getSaveHttpClient builds the client lazily.
 * doPost1 and doGet1 send QHApplication's JSESSIONID, userId, signature and Referer as a Cookie
 * header, and after each response setHeaderToApplication copies matching cookies from the client's
 * cookie store back into QHApplication. A non-200 status or an IOException hands the client to
 * dropHttpClient, so the next getSaveHttpClient call builds a fresh one. doLogin1 stores the login
 * JSON in QHApplication's user and company fields and reports the outcome as an int code.
 */
package com.nortevia.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortevia.activity.LoginActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.Company;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient封装
 */
public class HttpClientUtil {
	/**
	 * Read and written only under the class lock, through setHttpClient, dropHttpClient and
	 * getSaveHttpClient; null means the next getSaveHttpClient call builds a new client.
	 */
	private static HttpClient httpClient = null;
	private static String TAG = "HttpClient";
	private static final String CHARSET = "UTF-8";

	/**
	 * setHeaderToApplication casts the shared client to AbstractHttpClient, so any client set here
	 * must be one.
	 */
	public static synchronized void setHttpClient(HttpClient httpClient) {
		HttpClientUtil.httpClient = httpClient;
	}

	/**
	 * 出错后丢弃本次请求用的单例(别的线程已换过的不动)；其他线程可能还在用它，所以不关闭，
	 * 它的连接管理器在回收时关闭
	 */
	private static synchronized void dropHttpClient(HttpClient used) {
		if (httpClient == used) {
			httpClient = null;
		}
	}

	private HttpClientUtil() {

	}

	/**
	 * 线程安全 保证httpClient单例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized HttpClient getSaveHttpClient(Context context) {
		// Settings are fixed when the client is built, so the connect timeout picked from the
		// network state lasts until the client is dropped and rebuilt.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			// 超时设置
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 1000L);
			/* 连接超时 */
			int ConnectionTimeOut = 5000;
			// When NetWorkHelper.isWifiDataEnable returns false, the connect timeout doubles from
			// 5000 ms to 10000 ms.
			if(!NetWorkHelper.isWifiDataEnable(context)){
				ConnectionTimeOut = 10000;
			}
			HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
			Log.d("HttpClientUtil--", ConnectionTimeOut+"");
			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, 4000);
			// 设置我们的Http Client支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			// These ports apply when a URL names none: 80 for http and 443 for https.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			// 使用线程安全的连接管理来创建Http Client
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);
		}
		return httpClient;
	}

	/**
	 * 
	 * 向url发起Post请求,nameValuePairs作为Post内容
	 * 
	 * @param url
	 *            请求地址
	 * @param nameValuePairs
	 *            请求内容
	 */
	public static HttpEntity doPost1(String url,
			List<BasicNameValuePair> nameValuePairs, Context context) {
		// The entity is returned unread, so the caller must consume it; null means a non-200
		// status or a caught exception.
		HttpEntity resEntity = null;
		HttpClient httpClient = null;
		try {
			httpClient = getSaveHttpClient(context);
			HttpPost postMethod = new HttpPost(url);
			if (nameValuePairs != null) {
				postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"utf-8"));
			}
			postMethod.setHeader(
					"Cookie",
					"JSESSIONID="
							+ QHApplication.application.getJsessionId()
							+ ";Referer="
							+ QHApplication.application.getReferer()
							+ ";userId=" + QHApplication.application.getCurrentUserId()
							+ ";signature="
							+ QHApplication.application.getSignature());
			postMethod.setHeader("Referer", QHApplication.application
					.getReferer());

			HttpResponse response = httpClient.execute(postMethod);

			HttpEntity httpEntity = response.getEntity();

			// Runs before the status check, so cookies the server sets are stored even on a
			// failing response.
			setHeaderToApplication(httpClient, context);

			// A 419 status opens LoginActivity, and because it is not 200 it then also drops the
			// client and returns null below.
			if (response.getStatusLine().getStatusCode() == 419) {
				Intent intent = new Intent();
				context.startActivity(intent.setClass(context,
						LoginActivity.class));
			}

			// Any status other than 200 discards the shared client, so the next request gets a new
			// one, and yields null.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e("HttpClientUtil--", "runtimeout");
				dropHttpClient(httpClient);
				return null;
			}
			if (httpEntity != null) {
				resEntity = httpEntity;
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException and ClientProtocolException are IOException subclasses
			// caught first, so they only log; other IOExceptions, such as timeouts, also drop the
			// client.
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
			dropHttpClient(httpClient);
			Log.w(TAG, e.getMessage());
		}
		return resEntity;
	}

	/**
	 * 向url发起get请求
	 */

	public static HttpEntity doGet1(String url,
			List<BasicNameValuePair> nameValuePairs, Context context) {
		// Works like doPost1, but the parameters go in the query string, and session headers are
		// sent and stored only once a JSESSIONID is known.
		HttpEntity resEntity = null;
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			// For url p with pairs a=1 and b="x y", the request goes to p?a=1&b=x+y, form-encoded
			// as UTF-8.
			url += "?" + URLEncodedUtils.format(nameValuePairs, CHARSET);
		}
		HttpGet getMethod = new HttpGet(url);
		HttpClient httpClient = getSaveHttpClient(context);
		if (QHApplication.application.getJsessionId() != null) {
			getMethod.setHeader(
					"Cookie",
					"JSESSIONID="
							+ QHApplication.application.getJsessionId()
							+ ";Referer="
							+ QHApplication.application.getReferer()
							+ ";userId=" + QHApplication.application.getCurrentUserId()
							+ ";signature="
							+ QHApplication.application.getSignature());
			getMethod.setHeader("Referer", QHApplication.application
					.getReferer());
		}
		try {
			HttpResponse response = httpClient.execute(getMethod);

			// A first GET made without a session stores no cookies.
			if (QHApplication.application.getJsessionId() != null) {
				setHeaderToApplication(httpClient, context);
			}

			HttpEntity httpEntity = response.getEntity();

			if (response.getStatusLine().getStatusCode() == 419) {
				Intent intent = new Intent();
				context.startActivity(intent.setClass(context,
						LoginActivity.class));
			}

			if (response.getStatusLine().getStatusCode() != 200) {
				dropHttpClient(httpClient);
				return null;
			}

			if (httpEntity != null) {
				resEntity = httpEntity;
			}

		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
			dropHttpClient(httpClient);
			Log.w(TAG, e.getMessage());
		}
		return resEntity;
	}

	/**
	 * Returns 100 on success; 101 when result is false, the status is not 200, the entity is null
	 * or a non-I/O error is caught; 102 for a JSON-null company; 103 when no stored credentials
	 * exist; 104 on other IOExceptions.
	 */
	public static int doLogin1(Context context, List<NameValuePair> params) {
		HttpEntity resEntity = null;
		HttpClient httpClient = null;

		try {
			httpClient = getSaveHttpClient(context);
			// With null params the credentials come from the saved login preferences, which must
			// hold mobilephone and password; an empty map or an empty value returns 103 before any
			// request.
			if (params == null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hash = (HashMap<String, Object>) SharedPreferencesUtil
						.getMsg("nortevia_login", context);
				if (hash == null || hash.isEmpty())
					return 103;
				String mobilephone = (String) hash.get("mobilephone");
				String password = (String) hash.get("password");
				if (mobilephone.equals("") || password.equals(""))
					return 103;
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobilephone", mobilephone));
				params.add(new BasicNameValuePair("password", password));
			}
			// Unlike doPost1, no session headers are added; any session cookie the server sets is
			// saved by setHeaderToApplication.
			HttpPost postMethod = new HttpPost(UrlAddress.user_login);
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);

			setHeaderToApplication(httpClient, context);
			if (response.getStatusLine().getStatusCode() == 200) {
				resEntity = response.getEntity();
				if (resEntity != null) {
					JSONObject jb = new JSONObject(EntityUtils
							.toString(resEntity));
					Boolean result = (Boolean) jb.get("result");
					// user is read before result is checked, so a response with no user object
					// throws JSONException, caught below, which ends in 101.
					JSONObject user = jb.getJSONObject("user");
					if (result != true)
						return 101;
					if (user != null) {
						String userId = user.getString("userId");
						String userName = user.getString("username");
						String mobilephone = user.getString("mobilephone");
						String email = user.getString("email");
						((QHApplication) context.getApplicationContext())
								.setUserId(userId);
						((QHApplication) context.getApplicationContext())
								.setUserName(userName);
						((QHApplication) context.getApplicationContext())
								.setEmail(email);
						((QHApplication) context.getApplicationContext())
								.setMobilephone(mobilephone);
						// The user fields are already stored by here, so a 102 return still leaves
						// them in QHApplication. For a JSON null, org.json returns
						// JSONObject.NULL, and its equals(null) is true.
						Object company = jb.get("company");
						JSONArray array = jb.getJSONArray("userMapCompanySet");
						if (company.equals(null) || array == null) {
							return 102;
						}
						String companyId = ((JSONObject) company).getString("companyId");
						String companyName = ((JSONObject) company).getString("companyName");
						JSONObject baseUser = ((JSONObject) company).getJSONObject("baseUser");
						String companyManagerId = baseUser.getString("userId");
						// Appends each entry's baseCompany id and name to QHApplication's company
						// list, apart from the primary company read above.
						for (int i = 0; i < array.length(); i++) {
							Company setCompany = new Company();
							JSONObject o = (JSONObject) array.get(i);
							setCompany.setCompanyId(o.getJSONObject(
									"baseCompany").getString("companyId"));
							setCompany.setCompanyName(o.getJSONObject(
									"baseCompany").getString("companyName"));
							((QHApplication) context.getApplicationContext())
									.getCompanyList().add(setCompany);
						}
						((QHApplication) context.getApplicationContext())
								.setCompanyId(companyId);
						((QHApplication) context.getApplicationContext())
								.setCompanyName(companyName);
						((QHApplication) context.getApplicationContext())
								.setCompanyManagerId(companyManagerId);
						return 100;
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		} catch (ParseException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
			// Only this path returns 104, because the two IOException subclasses are caught
			// earlier and end in 101.
			Log.w(TAG, e.getMessage());
			dropHttpClient(httpClient);
			return 104;
		} catch (JSONException e) {
			Log.w(TAG, e.getMessage());
		}
		// Reached by every path that did not return earlier; the client is dropped before 101 is
		// reported.
		dropHttpClient(httpClient);
		return 101;
	}

	/**
	 * Registers through a new DefaultHttpClient rather than the shared one, so no cookies are sent
	 * or copied into QHApplication. Returns true only for a 200 reply whose JSON holds a user
	 * object, and false for null params, other statuses or any caught exception.
	 */
	public static boolean doRegister1(Context context,
			List<NameValuePair> params) {
		HttpEntity resEntity = null;
		HttpClient httpClient;

		try {
			httpClient = new DefaultHttpClient();
			if (params != null) {
				HttpPost postMethod = new HttpPost(UrlAddress.register);
				postMethod.setEntity(new UrlEncodedFormEntity(params,
						"utf-8"));
				HttpResponse response = httpClient.execute(postMethod);
				if (response.getStatusLine().getStatusCode() == 200) {
					resEntity = response.getEntity();
					if (resEntity != null) {
						JSONObject jb = new JSONObject(EntityUtils
								.toString(resEntity));
						JSONObject user = jb.getJSONObject("user");
						if (user != null) {

							return true; // 数据库中有这个数据
						}
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将HttpClient对象的cookie信息 保存到QHApplication对象中
	 * 
	 * @param httpClient
	 */
	public static void setHeaderToApplication(HttpClient httpClient,
			Context context) {
		// The cast requires an AbstractHttpClient, such as the DefaultHttpClient that
		// getSaveHttpClient builds.
		CookieStore mCookieStore = ((AbstractHttpClient) httpClient)
				.getCookieStore();

		List<Cookie> cookies = mCookieStore.getCookies();

		for (int i = 0; i < cookies.size(); i++) {
			if ("JSESSIONID".equals(cookies.get(i).getName())) {
				String jsessionId = cookies.get(i).getValue();
				((QHApplication) context.getApplicationContext())
						.setJsessionId(jsessionId);
			}

			if ("userId".equals(cookies.get(i).getName())) {
				String userId = cookies.get(i).getValue();
				((QHApplication) context.getApplicationContext())
						.setUserId(userId);
			}

			if ("signature".equals(cookies.get(i).getName())) {
				String signature = cookies.get(i).getValue();
				((QHApplication) context.getApplicationContext())
						.setSignature(signature);
				// Stops at the first signature cookie, so later cookies are not read: with the
				// store order JSESSIONID, signature, userId, the userId cookie is never copied.
				break;
			}

		}
	}

}
