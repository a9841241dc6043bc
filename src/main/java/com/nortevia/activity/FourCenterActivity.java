/*
 * Main four-tab screen. It builds a FragmentTabHost over four fragment classes that opens on the
 * second tab, and registers a receiver that closes the screen on the broadcast_Catch419 action. It
 * also posts the app's version code to the server and starts PushManager with the api_key meta
 * value. A reply with versionStatus 1 is routed through a Handler that shows a non-cancelable
 * update dialog. Back must be pressed twice within two seconds to leave, which first clears the
 * image caches and stores a normalStart flag of false. The receiver registered during setup is
 * unregistered in onDestroy.
 */
package com.nortevia.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.fragment.DataCenterFragment;
import com.nortevia.fragment.PersonCenterFragment;
import com.nortevia.fragment.SchemeCenterFragment;
import com.nortevia.fragment.WorkCenterFragment;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.ACache;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.PushUtil;
import com.nortevia.utils.SharedPreferencesUtil;
import com.nortevia.utils.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class FourCenterActivity extends FragmentActivity {

	private SchemeCenterFragment schemeCenterFragment = new SchemeCenterFragment();
	private WorkCenterFragment workCenterFragment = new WorkCenterFragment();
	private DataCenterFragment dataCenterFragment = new DataCenterFragment();
	private PersonCenterFragment personCenterFragment = new PersonCenterFragment();
	// 定义FragmentTabHost对象
	private FragmentTabHost myHost = null;
	/**
	 * Labels, fragments and icons are matched by index, so the arrays must stay aligned; index 1
	 * is the tab selected at start.
	 */
	private String[] mTextViewArray = { "方案中心", "工作中心", "数据中心", "我" };
	private Fragment[] fragmentArray = new Fragment[] { schemeCenterFragment,
			workCenterFragment, dataCenterFragment, personCenterFragment };
	private int[] mImageViewArray = { R.drawable.schemecenter,
			R.drawable.workcenter, R.drawable.datacenter,
			R.drawable.personcenter };
	private ACache mCache;
	private EnsureDialog ensureDialog;
	private String versionName;
	private RequestQueue requestQueue;
	/**
	 * versionStatus from the last version reply; it stays 0 if parsing fails, and 0 does not open
	 * the update dialog.
	 */
	private int result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fourcenter);
		mCache = ACache.get(this);
		initView();
		// The queue is created after initView and before judgeVersion, which adds its request to
		// it.
		requestQueue = Volley.newRequestQueue(this);
		judgeVersion();
		// 以 api_key 方式启动推送服务
		PushManager.startWork(getApplicationContext(), 0,
				PushUtil.getMetaValue(this, "api_key"));
	}

	/** 初始化组件 */
	private void initView() {
		// 实例化FragmentTabHost，绑定需要显示的Fragment
		registerBoradcastReceiver(); // 注册一个广播
		LinearLayout backButton = (LinearLayout) findViewById(R.id.back_button);
		backButton.setVisibility(View.GONE); // 隐藏返回的按钮
		myHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		myHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) { // 给每个Tab项绑定Fragment和设置对应的index
			TabHost.TabSpec tabSpec = myHost.newTabSpec(mTextViewArray[i])
					.setIndicator(getTabItemView(i));
			myHost.addTab(tabSpec, fragmentArray[i].getClass(), null);
		}
		myHost.setCurrentTab(1); // 设置默认选中工作中心
		updateTab(myHost);

		// 选项卡切换监听器
		myHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				myHost.setCurrentTabByTag(tabId);
				updateTab(myHost);
			}
		});
	}

	// 向服务器提交本地版本号，判断当前版本是否可用
	private void judgeVersion() {
		// Sends the installed version code as the form field version; the reply's versionStatus
		// decides whether the update dialog appears.
		int version_app = UpdateManager.getVersionCode(this);
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("version", version_app + "");
		JsonObjectHttpRequest httpRequest = new JsonObjectHttpRequest(
				Request.Method.POST,
				UrlAddress.judgeVersion,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// If either key is missing, the JSONException is only logged and
							// result keeps its earlier value.
							result = response.getInt("versionStatus");
							versionName = response.getString("versionName");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (result == 1) {
							// versionStatus 为 1 时当前版本不可用，弹框通知用户下载
							handler.sendEmptyMessage(1);
						}
					}
				}, new Response.ErrorListener() {

					// Network or server errors are ignored, so the screen stays usable without a
					// version check.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, mMap);
		requestQueue.add(httpRequest);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Builds a two-button dialog: update dismisses it and downloads the APK for
			// versionName, while cancel dismisses it and closes the activity.
			case 1:
				View.OnClickListener listener_ensure = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
						UpdateManager updateManager = new UpdateManager(
								FourCenterActivity.this, versionName);
						updateManager.downloadApk();
					}
				};

				View.OnClickListener listener_cancle = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
						finish();
					}
				};

				ensureDialog = new EnsureDialog(FourCenterActivity.this,
						"更新提示", "当前版本不可用，点击更新下载最新版本", "取消", "立即更新", listener_cancle,
						listener_ensure);
				// Not cancelable, so the user must pick one of the two buttons; Back or a tap
				// outside does not close it.
				ensureDialog.setCancelable(false);
				ensureDialog.show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Closes this screen when the broadcast_Catch419 action arrives, the only action its filter
	 * registers.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("broadcast_Catch419")) {
				// 注销当前的activity
				finish();
			}
		}
	};

	/**
	 * Called from initView; the matching unregisterReceiver is in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("broadcast_Catch419");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/** 更新TabWidget标签 */
	@SuppressLint("NewApi")
	private void updateTab(FragmentTabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {// 选中
				view.setBackground(getResources().getDrawable(
						R.drawable.tabs_press_background)); // 选中状态背景
			} else {// 不选中
				view.setBackground(getResources().getDrawable(
						R.drawable.tabs_normal_background)); // 正常状态背景
			}
		}
	}

	/** 获得Tab选项卡View */
	private View getTabItemView(int index) {
		View view = getLayoutInflater().inflate(R.layout.tabs, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tab_text);
		textView.setText(mTextViewArray[index]);
		return view;
	}

	/**
	 * Time of the last Back press that showed the exit hint; the starting value of 0 makes the
	 * first press always show it.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falg = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at 10000 ms shows the hint and stores that time; a second press at
			// 11500 ms is 1500 ms later, within 2000, so the app exits; a second press at 13000 ms
			// would show the hint again and restart the window.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				// Returning true consumes the first press, so the default Back action does not
				// run.
				falg = true;
				return falg;
			} else {
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				// Before exiting, both image caches are cleared and normalStart false is saved
				// under normal_start; finish runs only if that save reports success.
				HashMap<String, Object> modifyParams = new HashMap<String, Object>();
				modifyParams.put("normalStart", false);
				// 退出程序的时候，设置此标识为false
				boolean mNormalStart = SharedPreferencesUtil.saveMsg(
						"normal_start", modifyParams, this);
				if (mNormalStart) {
					finish();
				}
			}
			break;
		}
		// Other keys and the second Back press continue to the default handler.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in initView, after the superclass teardown.
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
