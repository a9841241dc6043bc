/*
 * Runs the personal-center tab: it shows the user's name, avatar and installed version, and lets
 * the user switch the current company from a popup list, check for updates, clear the cache, open
 * help or log out. Network calls go through a Volley queue owned by this fragment. Their callbacks
 * send message codes to a Handler, and handleMessage applies the UI and application-state changes
 * on the main thread. The list of other companies and the pending company_Id/company_name
 * selection are shared between the popup, the requests and the handler. init runs once, on the
 * first onCreateView. It registers the profile receiver that onDestroy unregisters and, when
 * online, starts the company load.
 */
package com.nortevia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.activity.ExperienceActivity;
import com.nortevia.activity.PersonCenterCompanyInfoActivity;
import com.nortevia.activity.PersonCenterProfileActivity;
import com.nortevia.activity.R;
import com.nortevia.base.BaseFragment;
import com.nortevia.base.QHApplication;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.CompressImg;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.NetWorkHelper;
import com.nortevia.utils.SharedPreferencesUtil;
import com.nortevia.utils.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 个人中心界面
 * 
 */
public class PersonCenterFragment extends BaseFragment implements Handler.Callback{

	/**
	 * Assigned in init; setCurrentCopanmy and the receiver read the current company, user name and
	 * image options from it, so init must have run before they are used.
	 */
	private QHApplication application;

	private String TAG = PersonCenterFragment.class.getSimpleName();
	// handler
	private static final int SHOWMENU = 2;
	/**
	 * Together with SHOWMENU these are the what codes that handleMessage switches on; their values
	 * only need to be distinct from each other.
	 */
	private static final int CHANGE_COMPANY = 3;
	private static final int MESSAGE_FINISH = 4;
	private static final int HTTPENTITY_NULL = 5;
	private static final int VERSION = 6;
	private static final int VERSION_CURRENT = 7;
	/**
	 * Built with this fragment as the Callback, so every code sent by a Volley listener is handled
	 * in handleMessage on the thread that created the fragment.
	 */
	private Handler handler = new Handler(this);
	// head
	private TextView headTextView;
	private ImageView avatarImageView;
	private TextView usernameTextView;
	private LinearLayout head_title_layout;
	private ImageView head_dropdown;
	/**
	 * Taken from the changeLastCompany response and copied into the application only when the
	 * switch succeeds.
	 */
	private String companyManagerId;
	
	
	/**
	 * Cached across onCreateView calls so the layout is inflated and init runs only once per
	 * fragment instance.
	 */
	private View view;
	// introduction
	private RelativeLayout personcenter_profile;
	private RelativeLayout personcenter_companyInfo;
	private RelativeLayout personcenter_help;
	private RelativeLayout personcenter_CheckForUpdates;
	private RelativeLayout personcenter_logout;
	private RelativeLayout personcenter_clearCache;
	
	// volley
	private RequestQueue requestQueue;
	 
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView company_list;
	/**
	 * Holds the user's companies other than the current one, each map keyed by "companyId" and
	 * "companyName" to match the SimpleAdapter in showMenu.
	 */
	List<HashMap<String, Object>> list =new ArrayList<HashMap<String, Object>>();
	private TextView currentVersion;
	// company_info
	private String company_Id;
	private String company_name;
	private View fourcenter_head;
	// userId
	private String userId;
	// netstate
	private boolean isNetConnected;
	// updateMag
	private String versionName;
	/**
	 * Kept as a field so the update dialog's button listeners can dismiss it.
	 */
	private EnsureDialog ensureDialog;
	/**
	 * Kept as a field, so if parsing versionStatus throws, the previous value (0 at first) decides
	 * the branch.
	 */
	private int result;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only one queue is created per fragment instance, and onDestroy stops it.
		if (requestQueue == null)// 每个Fragment一个请求队列，onDestroy时停止
			requestQueue = Volley.newRequestQueue(getActivity());
		// Sampled on every onCreateView, but init reads it to decide on the company load only on
		// the first call.
		if(NetWorkHelper.checkNetState(getActivity())){
			isNetConnected = true;
		}else{
			isNetConnected = false;
		}
		// init reads view and the flag above, so view must be assigned first.
		if (view == null) {
			view = inflater.inflate(R.layout.personcenter, null);
			init();
		}
		// A reused view can still be attached to its old container, and adding a View that already
		// has a parent throws, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// On a later onCreateView the list may already hold companies from an earlier load, so the
		// dropdown is re-enabled without waiting for SHOWMENU.
		if (list.size() >= 1) {
			// 至少大于一个企业才可以显示下拉列表
			head_title_layout.setEnabled(true);
			head_dropdown.setVisibility(View.VISIBLE);
		}
		// The header views belong to the hosting activity's layout, not the fragment's, so they
		// are looked up through getActivity().
		LinearLayout classLayout=(LinearLayout) getActivity().findViewById(R.id.datacenter_classlayout);
		classLayout.setVisibility(View.GONE);
		headTextView = (TextView) getActivity().findViewById(R.id.head_title);
		// When offline the title is blanked instead of showing a company.
		if(isNetConnected){
		setCurrentCopanmy();
		}else{
			 headTextView.setText("");
		}
		return view;
	}
	
	/**
	 * Names longer than 14 characters are cut to their first 14 followed by "..."; for example, a
	 * 20-character name shows characters 0 to 13 plus the dots. headTextView must already be set
	 * by onCreateView.
	 */
	public void setCurrentCopanmy(){
		if (company_name == null) {
			company_name = application.getCompanyName();
		}
		if(company_name.length()>14){
			headTextView.setText(company_name.substring(0, 14)+"...");
		}else{
		headTextView.setText(company_name);
		}
	}
	/**
	 * 初始化数据和视图
	 */
	private void init() {
		// 动态注册广播
		registerBoradcastReceiver();
		// If the package lookup fails, versionName stays null for the label below.
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// userId is captured once here and sent later by deletePushDataByVolley.
		application = (QHApplication)getActivity().getApplication();
		userId = application.getCurrentUserId();
		// head
		head_title_layout = (LinearLayout) getActivity().findViewById(R.id.head_title_layout);
		head_dropdown = (ImageView) getActivity().findViewById(R.id.head_dropdown);
		head_title_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
		// The popup content is inflated once and reused as the content view of each new
		// PopupWindow built in showMenu.
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_companies, null);
		company_list = (ListView) layout.findViewById(R.id.popupwindow_list);
		company_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's id and name are read from the TextViews the adapter bound; the title
				// and list change only after the server confirms, in CHANGE_COMPANY.
				popupWindow.dismiss();
				TextView textview=(TextView) view.findViewById(R.id.popupwindow_companyId);
				TextView textview1=(TextView) view.findViewById(R.id.popupwindow_companyName);
				 company_Id=textview.getText().toString().trim();
				 company_name=textview1.getText().toString().trim();
				changeLastCompanyByVolley();
			}
		});
		// middle version
		currentVersion = (TextView) view.findViewById(R.id.currentVersion);
		currentVersion.setText("当前版本:workhub "+versionName);
		fourcenter_head = getActivity().findViewById(R.id.fourcenter_head);
		avatarImageView = (ImageView) view.findViewById(R.id.personcenter_userimg);
		usernameTextView = (TextView) view.findViewById(R.id.personcenter_username);
		usernameTextView.setText(application.getUserName());
		// Introduce
		personcenter_profile = (RelativeLayout) view.findViewById(R.id.personcenter_profile);
		personcenter_companyInfo = (RelativeLayout) view.findViewById(R.id.personcenter_companyInfo);
		personcenter_help = (RelativeLayout) view.findViewById(R.id.personcenter_help);
		personcenter_CheckForUpdates = (RelativeLayout) view.findViewById(R.id.personcenter_CheckForUpdates);
		personcenter_logout = (RelativeLayout) view.findViewById(R.id.personcenter_logout);
		personcenter_clearCache = (RelativeLayout) view.findViewById(R.id.personcenter_clearCache);
		personcenter_profile.setOnClickListener(clickListener);
		personcenter_companyInfo.setOnClickListener(clickListener);
		personcenter_help.setOnClickListener(clickListener);
		personcenter_CheckForUpdates.setOnClickListener(clickListener);
		personcenter_logout.setOnClickListener(clickListener);
		personcenter_clearCache.setOnClickListener(clickListener);
		// headimg(imageLoader)
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(UrlAddress.download_userImg+application.getCurrentUserId(), avatarImageView, application.getOptions() , application.getAnimateFirstListener());
		// company list
		if(isNetConnected){
		loadCompaniesByVolley();
		}
	}

	/**
	 * 某些按钮的点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personcenter_profile:// 个人信息
				skipTo(getActivity(), PersonCenterProfileActivity.class, null);
				break;
			case R.id.personcenter_companyInfo:// 企业信息
				skipTo(getActivity(), PersonCenterCompanyInfoActivity.class, null);
				break;
			case R.id.personcenter_help:// 帮助
				Uri uri = Uri.parse("http://workhub.example/mobile/workhub/workhub_help.html");
				// Opens the help page in whatever app handles ACTION_VIEW for the URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.personcenter_CheckForUpdates://更新
				judgeVersion();
				break;
			case R.id.personcenter_clearCache://清除缓存
				CompressImg.clearTextFile();
				// The confirmation toast is posted on the handler to appear 600 ms after
				// clearTextFile returns.
				handler.postDelayed(new Runnable() {
					   public void run() {  
						   Toast.makeText(getActivity(), "缓存已清除！", Toast.LENGTH_LONG).show();
					   }  
					}, 600);
			
				break;
			// After confirmation the saved login keeps its other keys but gets an empty password
			// and mobilephone. The push-data request then runs, and its outcome closes the screen
			// through MESSAGE_FINISH.
			case R.id.personcenter_logout:// 退出登录
				//退出后将被清除在Password和mobilephone
				showEnsureDialog(getActivity(),
						"确认退出当前账号？", "取消", "确定", new View.OnClickListener() {

							public void onClick(View v) {
								// 这里按什么都没有发生。
							}
						}, new View.OnClickListener() {

							public void onClick(View v) {
								// 这里按确定发生什么
								showDialog("正在注销..");
								HashMap<String, Object> hash = (HashMap<String, Object>) SharedPreferencesUtil.getMsg("nortevia_login",getActivity());
								// A null or empty map is saved unchanged.
								if(null != hash && !hash.isEmpty()){
									hash.put("password","");
									hash.put("mobilephone", "");
								}
								SharedPreferencesUtil.saveMsg("nortevia_login",hash,getActivity());
								// Every response and error path sends MESSAGE_FINISH, except a
								// JSONException while reading "result", which leaves the progress
								// dialog showing.
								deletePushDataByVolley();
							}});
				break;
			}
		}
	};

	/**
	 * 动态注册广播
	 */
	public void registerBoradcastReceiver() {
		// Listens only for the profile activity's action; init calls this once, and onDestroy
		// unregisters the receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(PersonCenterProfileActivity.PersonCenterProfileActivity_Action);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Re-reads the name and avatar from the application so the header reflects the new
			// profile.
			if (action.equals(PersonCenterProfileActivity.PersonCenterProfileActivity_Action)) {// 个人信息广播
				// 重新获取用户名,重新获取头像
				usernameTextView.setText(application.getUserName());
				ImageLoader
				.getInstance()
				.displayImage(
						UrlAddress.download_userImg+application.getCurrentUserId(),
						avatarImageView,
						QHApplication.application.getOptions(),
						QHApplication.application.getAnimateFirstListener());
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 判断是否为最新的版本
	 */
	private void judgeVersion() {
		// The installed version code is sent as the "version" parameter. versionStatus 2 shows the
		// update dialog, 3 shows the up-to-date toast, and any other value does nothing.
		int versionCode = UpdateManager.getVersionCode(getActivity());
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("version", versionCode + "");
		JsonObjectHttpRequest jsonObjectHttpRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.judgeVersion,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							result = response.getInt("versionStatus");
							// Overwrites the installed name with the server's; the label was
							// already set in init, and the dialog and UpdateManager use this new
							// value.
							versionName = response.getString("versionName");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (result == 2) {// 需要更新的
							handler.sendEmptyMessage(VERSION);
						} else if (result == 3) {// 如果是最新的版本
							handler.sendEmptyMessage(VERSION_CURRENT);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), R.string.operate_fail,
								Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		requestQueue.add(jsonObjectHttpRequest);
	}

	/**
	 * 请求网络加载企业列表
	 */
	private void loadCompaniesByVolley() {
		 // 新建一个请求  
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(com.android.volley.Request.Method.GET,  
        		UrlAddress.base_company, new Response.Listener<JSONObject>() {  
            public void onResponse(JSONObject response) {  
            	// A null activity means the fragment was detached before the response arrived, so
            	// the views and handler work are skipped.
            	if(null == getActivity()){
            		return;
            	}
				try {
					JSONArray companyList = response.getJSONArray("baseCompanys");
					// 每次都集合清空
					list.clear();
					for (int i = 0; i < companyList.length(); i++) {// 多个企业的适配
						JSONObject j = (JSONObject) companyList.get(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						String companyId = j.getString("companyId");
						map.put("companyId", companyId);
						map.put("companyName", j.getString("companyName"));
						System.out.println("currentCompanyId--"+application.getCompanyId());
						// The current company is skipped; for example, three companies including
						// the current one leave two rows.
						if (!companyId.equals(application.getCompanyId())) {// 去除掉当前的公司
							list.add(map);
						}
					}
					// Sent even when the list is empty, so the handler can disable the dropdown.
					handler.sendEmptyMessage(SHOWMENU);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
            }  
        }, new Response.ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError error) {  
            	try{
            		// Errors without an HTTP response, such as no connection or a timeout, have a
            		// null networkResponse; the resulting exception is caught and the same message
            		// is sent.
            		int statusCode = error.networkResponse.statusCode;
                    Log.w("statusCode", statusCode+"");
                    // Status 419 is passed to Catch419 before the generic message is sent.
                    if(statusCode == 419){
                    	Catch419.catch419(getActivity());
                    }
                    handler.sendEmptyMessage(HTTPENTITY_NULL);
            	}catch (Exception e) {
            		handler.sendEmptyMessage(HTTPENTITY_NULL);
				}
            }  
        }, null);  
        // 将请求加入全局队列中  
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 呈现菜单
	 */
	public void showMenu() {
		// A new adapter over the shared list is bound on each opening, so changes made in
		// CHANGE_COMPANY show up next time.
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.popupwindow_companies_item, new String[]{"companyId","companyName"},new int[]{
						R.id.popupwindow_companyId, R.id.popupwindow_companyName});
		company_list.setAdapter(simpleAdapter);
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		popupWindow = new PopupWindow();
		// The width is two thirds of the screen in integer steps, and the x offset is a sixth. On
		// a 1080 px screen that is 720 wide at offset 180, which centres the popup if
		// fourcenter_head spans the screen.
		popupWindow.setWidth(width/3*2);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A non-null background lets setOutsideTouchable dismiss the popup on outside touches on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(fourcenter_head,width/6, 0);
	}
	
	 	/**
		 * 请求网络完成修改最后一家登录窗口
		 */
		private void changeLastCompanyByVolley() {
			// Posts the chosen company_Id. A non-empty "userId" in the reply triggers
			// CHANGE_COMPANY, and an empty or missing one changes nothing on screen.
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("companyId", company_Id);
			JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST, UrlAddress.changeLastCompany,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(null == getActivity()){
			            		return;
			            	}
							try {
								companyManagerId = response.getString("userId");
								if(null != companyManagerId&&!companyManagerId.equals("")){
									handler.sendEmptyMessage(CHANGE_COMPANY);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							company_name = null;// 切换失败，页头仍显示当前企业
							try{
			            		// As in the company load, a missing networkResponse throws here
			            		// and the catch only logs.
			            		int statusCode = error.networkResponse.statusCode;
			                    Log.w("statusCode", statusCode+"");
			                    if(statusCode == 419){
			                    	Catch419.catch419(getActivity());
			                    }
			                    handler.sendEmptyMessage(HTTPENTITY_NULL);
			            	}catch (Exception e) {
			            		Log.d(TAG, "changeLastCompany fail");
							}
						}
					}, mMap);
			requestQueue.add(jsonObjectRequest);
		}
		
		// 退出登录的任务取消和删除打开页面记录
		private void deletePushDataByVolley() {
			Map<String, String> mMap = new HashMap<String, String>();
			// Sends the userId captured in init rather than re-reading the application.
			mMap.put("userId", userId);
			JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST, UrlAddress.delete_pushData,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(null == getActivity()){
			            		return;
			            	}
							try {
								boolean result = response.getBoolean("result");
								if(result){
									handler.sendEmptyMessage(MESSAGE_FINISH);
								}else{// 登录信息已清除，与请求失败时一样回到体验首页
									handler.sendEmptyMessage(MESSAGE_FINISH);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try{
			            		int statusCode = error.networkResponse.statusCode;
			                    Log.w("statusCode", statusCode+"");
			                    if(statusCode == 419){
			                    	Catch419.catch419(getActivity());
			                    }
			                    handler.sendEmptyMessage(MESSAGE_FINISH);
			            	}catch (Exception e) {
			            		 Log.d(TAG, "deletePushData fail");
			            		 handler.sendEmptyMessage(MESSAGE_FINISH);
							}
						}
					}, mMap);
			requestQueue.add(jsonObjectRequest);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWMENU:
				// The title is clickable only when there is at least one other company to switch
				// to.
				if(list.size()>=1){
					head_title_layout.setEnabled(true);
					head_dropdown.setVisibility(View.VISIBLE);
				}else{
					head_title_layout.setEnabled(false);
					head_dropdown.setVisibility(View.GONE);
				}
				break;
			case CHANGE_COMPANY:
				// company_name still holds the chosen name, so the title shows it. The application
				// is read for the old company before being overwritten below. For example, with
				// current A and list [B, C], picking B gives title B, list [C, A] and application
				// company B.
				setCurrentCopanmy();
				for(HashMap<String,Object> map:list){
					if(map.get("companyId").equals(company_Id)){
						// Breaking right after the removal keeps the for-each loop from throwing
						// ConcurrentModificationException.
						list.remove(map);
						break;
					}
				}
				HashMap<String, Object> putMap = new HashMap<String,Object>();
				putMap.put("companyId", application.getCompanyId());
				putMap.put("companyName", application.getCompanyName());
				list.add(putMap);
				application.setCompanyId(company_Id);
				application.setCompanyName(company_name);
				application.setCompanyManagerId(companyManagerId);
				break;
			case MESSAGE_FINISH:
				 // Dismisses the logging-out dialog, opens ExperienceActivity and finishes the
				 // host activity.
				 dismissDialog();
				 //回到体验首页
				 Intent intent = new Intent(getActivity(),ExperienceActivity.class);
				 getActivity().startActivity(intent);
				 getActivity().finish();
				 break;
			case HTTPENTITY_NULL:
				 Log.d(TAG, "Httpentity null");
				 break;
			case VERSION://更新提示框
				final View.OnClickListener listener_cancel = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
					}
				};
				final View.OnClickListener listener_ensure = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
						// Downloads using the versionName the server returned in judgeVersion.
						UpdateManager updateManager = new UpdateManager(getActivity(), versionName);
						updateManager.downloadApk();
					}
				};
				ensureDialog = new EnsureDialog(getActivity(),"提示", "检查到最新版本workhub"+versionName, "以后再说", "立即更新", listener_cancel, listener_ensure);
				ensureDialog.show();
				break;
			case VERSION_CURRENT:
				Toast.makeText(getActivity(), "已经是最新版本了！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning false lets the Handler's own handleMessage run too, which for a plain
			// Handler does nothing.
			return false;
		}
	
	 @Override  
	 public void onPause() {
		super.onPause();
	 }
	 
	 @Override
	 public void onStop(){
		 super.onStop();
	 }

	 /**
	  * 注销广播
	  */
	 @Override
	 public void onDestroy(){
		 // Pairs with the registration in init; the queue is stopped here too, ending its
		 // dispatcher threads.
		 if(null != mBroadcastReceiver){
			 getActivity().unregisterReceiver(mBroadcastReceiver);
		 }
		 requestQueue.stop();
		 super.onDestroy();
	 }

}
