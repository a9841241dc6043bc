/*
 * Screen for creating a project. Intent extras choose which create endpoint is used and whether a
 * project-class chooser is shown. In class mode, the class list is fetched with Volley and handed
 * to the Handler to fill a dialog list. The Handler is also where create results arrive: code 1
 * for success, 2 for the class list, 3 for a failed create. A confirm click debounces, validates
 * the name and dates, shows a progress dialog, then posts the form to the chosen URL.
 */
package com.nortevia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.StringUtil;
import com.nortevia.wheelview.WheelUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * Implements OnTouchListener only to open the date-time picker from the two date fields.
 */
public class SchemeCenterDirectOfficeActivity extends BaseActivity implements View.OnTouchListener
{
	private RelativeLayout projectclasslayout;
	private String schemeId = null;
	private String schemeName;
	private String title = "新建项目";
	private String schemeType;
	/**
	 * Set once in init and read by CreateProjectBycsByVolley as the POST target; the class-list
	 * query uses its own local url instead.
	 */
	private String url;
	/**
	 * Parallel to projectClassNames: entry i of each comes from the same JSON object, and both
	 * stay null until a non-empty class list arrives.
	 */
	private String[] projectClassIds;
	private String[] projectClassNames;
	/**
	 * Null until the class list loads (first class by default) or a row is picked; sent as an
	 * empty string while still null.
	 */
	private String projectClassId = null;
	private TextView projectClassEditView;
	private EditText projectcontentEditText ;
	private EditText projectNameEditText;
	private String projectcontent;
	private String projectName;
	private TextView projectStartDateEditText;
	private TextView projectEndDateEditText;
	private String projectStartDate;
	private String projectEndDate;
	private Dialog dialog;
	private View dialogView;
	private ListView user_list;
	private SimpleAdapter adapter;
	private LinearLayout ensureLayout ;
	private LinearLayout cancelLayout ;
	private RequestQueue requestQueue;// 用来存放请求的请求队列
	/**
	 * Time of the last accepted submit or rejected repeat click, used by okClickListener's 2000 ms
	 * guard; 0 lets the first click through.
	 */
	private long firstTime = 0;
	/**
	 * Rows behind the chooser adapter; empty until Handler message 2, so ShowUserDialog does
	 * nothing before that.
	 */
	ArrayList<HashMap<String, Object>> projectClassList = new ArrayList<HashMap<String, Object>>();
	private String createForNewTask = null;//从新建任务中新建项目时不为空
	protected EnsureDialog ensureDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before init because init may already queue the class-list request in class mode.
		requestQueue = Volley.newRequestQueue(this);// volley框架对请求队列进行初始化，方便之后的网络请求
		setContentView(R.layout.schemecenter_directoffice);
		init();
	}
	public void init()
	{
		projectclasslayout = (RelativeLayout)findViewById(R.id.schemecenter_directoffice_projectclasslayout);	
		schemeId = getIntent().getStringExtra("schemeId");
		schemeName = getIntent().getStringExtra("schemeName");
		schemeType = getIntent().getStringExtra("schemeType");
		createForNewTask = getIntent().getStringExtra("createForNewTask");
		// Any schemeType selects createBycs, but only "createProject" shows the class row, builds
		// the chooser dialog and starts the class query; a missing schemeType selects createByps
		// with none of that.
		if(schemeType!=null)
		{
			url = UrlAddress.createBycs;
			if(schemeType.equals("createProject"))
			{
				projectclasslayout.setVisibility(View.VISIBLE);
				LayoutInflater factory = LayoutInflater.from(this);//提示框
				dialog = new Dialog(this,R.style.ActionSheet);
				dialogView = factory.inflate(R.layout.member_add_list, null);
				TextView member_add_list_title =	(TextView)dialogView.findViewById(R.id.dialogtitle);
				member_add_list_title.setText("选择项目类别");
				user_list = (ListView)dialogView.findViewById(R.id.member_add_list);
				getJSONByVolley();
			}
		}
		else
		{
			url = UrlAddress.createByps;
		}
		TextView textView = (TextView)findViewById(R.id.head_title);
		textView.setText(title);
		projectClassEditView = (TextView)findViewById(R.id.schemecenter_directoffice_projectclass);
		projectcontentEditText = (EditText)findViewById(R.id.schemecenter_directoffice_projectcontent);
		projectNameEditText = (EditText)findViewById(R.id.schemecenter_directoffice_projectname);
		projectStartDateEditText = (TextView)findViewById(R.id.schemecenter_directoffice_startdate);
		projectEndDateEditText =  (TextView)findViewById(R.id.schemecenter_directoffice_enddate);
		ensureLayout = (LinearLayout)findViewById(R.id.ensure_layout);
		cancelLayout = (LinearLayout)findViewById(R.id.back_layout);
		projectClassEditView.setOnClickListener(selectClickListener);
		cancelLayout.setOnClickListener(cancelClickListener);
		ensureLayout.setOnClickListener(okClickListener);
		// The start date is prefilled with the current time; the end date starts empty, so
		// validation makes the user pick one.
		projectStartDateEditText.setText(StringUtil.CurrentTime());
		projectStartDateEditText.setOnTouchListener(this);
		projectEndDateEditText.setOnTouchListener(this);
		projectNameEditText.setText(schemeName);
	}
	/**
	 * 查询项目类别
	 */
	private void getJSONByVolley() {
		Response.Listener<JSONObject> rightListener = new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	try {
	        		// An empty array sends no message, so the arrays stay null and the class field
	        		// keeps its layout text.
	        		JSONArray  array = response.getJSONArray("projectClasses");  
		            if (array.length() > 0) {  
		            	projectClassIds = new String[array.length()];
		            	projectClassNames = new String[array.length()];
		            	for (int i = 0; i < array.length(); i++) {
		            			JSONObject j = (JSONObject) array.get(i);
		            			projectClassIds[i]=j.getString("projectClassId");
		            			projectClassNames[i]=j.getString("projectClassName");
		            	}  
		            	
		            	// The list rows and default selection are built in the Handler, not here.
		            	handler.sendEmptyMessage(2);
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            }
	        };
	        Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
					// Only status 419 is handled; any other failure is ignored and leaves the
					// chooser empty.
					if (error.networkResponse != null && error.networkResponse.statusCode == 419) {
						Catch419.catch419(SchemeCenterDirectOfficeActivity.this);
						finish();
					}
	            }
	        };
	        String url = UrlAddress.projectClass;
	        JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.GET,
	                url,rightListener, errorListener,null);
	        // (none)
	        jsonObjectRequest.setTag(this);// 离开页面时在onDestroy中取消
	        requestQueue.add(jsonObjectRequest);// 把请求添加到请求队列中
	}
	
	private void CreateProjectBycsByVolley() {
		Map<String,String> mMap = new HashMap<String,String>();
		// Name and both dates are non-empty by the time okClickListener calls this; optional
		// fields go out as empty strings instead of null.
		mMap.put("projectcontent", projectcontent==null?"":projectcontent);
		mMap.put("projectName", projectName);
		mMap.put("projectStartDate", projectStartDate);
		mMap.put("schemeId",schemeId==null?"":schemeId);
		mMap.put("projectClassId", projectClassId==null?"":projectClassId);
		mMap.put("projectEndDate", projectEndDate);
		Response.Listener<JSONObject> rightListener = new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	try {
	        		String projectId = response.getString("projectId");
	        		// The new id travels in the message Bundle because the Handler reads it from
	        		// there under code 1.
	        		if (projectId != null && !projectId.equals("")) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("projectId", projectId);
						msg.setData(b);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            }
	        };
	        Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	try {
					// With no networkResponse, such as a timeout, this line throws; the catch
					// still sends code 3, so every error path shows the failure dialog.
					int statusCode = error.networkResponse.statusCode;
					Log.w("statusCode", statusCode + "");
					if (statusCode == 419) {
						Catch419.catch419(SchemeCenterDirectOfficeActivity.this);
						finish();
					}
					handler.sendEmptyMessage(3);
					} catch (Exception e) {
						handler.sendEmptyMessage(3);
					}
	            }
	        };
	        // Unlike the class query, this request gets no tag.
	        JsonObjectHttpRequest createProjectBycsRequest = new JsonObjectHttpRequest(Request.Method.POST, url, rightListener, errorListener,mMap);
	        requestQueue.add(createProjectBycsRequest);// 把请求添加到请求队列中
	}
		/**
		 * Message codes: 1 means created (id in the data Bundle), 2 means the class arrays are
		 * filled, 3 means the create request failed.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					showToast("创建项目成功!");
					dismissDialog();
					String proId = (String) msg.getData().get("projectId");
					// Opened from new-task creation: the name and id are broadcast back and the
					// screen closes. Otherwise the project detail screen opens with the current
					// user as principal.
					if (createForNewTask != null) {
						Intent intent = new Intent();
						intent.setAction("broadcast_RelatedProjects");
						intent.putExtra("projectName", projectName);
						intent.putExtra("projectId", proId);
						sendBroadcast(intent);
						finish();
					} else {
						String principalId = application.getCurrentUserId();
						Intent intent = new Intent();
						intent.putExtra("projectId", proId);
						intent.putExtra("principalId", principalId);
						skipTo(SchemeCenterDirectOfficeActivity.this, ProjectDetailAndMemberActivity.class, intent);
					}
				}
				// Message 2 is sent only when the arrays are non-empty, so index 0 below exists
				// and becomes the default class.
				if (msg.what == 2)
				{
					if (projectClassIds.length != 0)
					{
						for (int i = 0; i < projectClassIds.length; i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("company_user_id", projectClassIds[i]);
							map.put("company_user_name", projectClassNames[i]);
							projectClassList.add(map);
						}
						// Ids and names are bound to the row's userId and userName views;
						// ShowUserDialog reads the pick back from those views.
						adapter = new SimpleAdapter(SchemeCenterDirectOfficeActivity.this, projectClassList, R.layout.member_add_list_item, new String[] {"company_user_id", "company_user_name" }, new int[] { R.id.userId, R.id.userName });
						user_list.setAdapter(adapter);
					}
					projectClassEditView.setText(projectClassNames[0]);
					projectClassId = projectClassIds[0];
				}
				if(msg.what==3)
				{
					// Closes the progress dialog that okClickListener opened before posting.
					dismissDialog();
					View.OnClickListener rightListener= new View.OnClickListener()
					{
						public void onClick(View v)
						{
							ensureDialog.dismiss();
						};
					};
					ensureDialog = new EnsureDialog(SchemeCenterDirectOfficeActivity.this,"网络拥堵，请稍候重试","我知道了",rightListener);
					ensureDialog.show();
				}
			};
		};
	
	View.OnClickListener selectClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			ShowUserDialog();
		}
	};
	
	View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			jumpInterface();
		}
	};
	
	@Override
	public void onBackPressed() {
		// jumpInterface already finishes the activity; the super call then runs the default back
		// handling as well.
		jumpInterface();
		super.onBackPressed();
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// Only ACTION_DOWN opens the picker for whichever date field was touched; returning false
		// leaves the event to the view's own handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			TextView textview = null;
			if (v.getId() == R.id.schemecenter_directoffice_startdate)//起始时间
			{
				textview = projectStartDateEditText;
			}
			if (v.getId() == R.id.schemecenter_directoffice_enddate)//结束时间
			{
				textview = projectEndDateEditText;
			}
			WheelUtil.showDateTimePicker(this, textview);
		}
		return false;
	}
	
	
	private void ShowUserDialog()
	{
		// Before the list loads, or outside class mode, tapping the class field does nothing.
		if (projectClassList.size() > 0)
		{
			dialog.setContentView(dialogView);
			dialog.show();
			// The listener is reset on every show; the chosen id comes from the row's text, not
			// from position.
			user_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					TextView classIdTextView = (TextView) view.findViewById(R.id.userId);
					TextView classNameTextView = (TextView) view.findViewById(R.id.userName);
					projectClassEditView.setText(classNameTextView.getText().toString().trim());
					projectClassId = classIdTextView.getText().toString().trim();
					dialog.dismiss();
				}
			});
		}
	}
	
	View.OnClickListener okClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			long secTime = System.currentTimeMillis();
			// Example: accepted at 10000 ms; a tap at 11500 (diff 1500) is rejected and resets
			// firstTime to 11500; a tap at 12600 (diff 1100) is rejected again; a tap at 14000
			// passes. Validation failures do not touch firstTime, so a corrected form can be sent
			// at once.
			if (secTime - firstTime > 2000)
			{
				projectcontent = projectcontentEditText.getText().toString();
				projectName =projectNameEditText.getText().toString();
				projectStartDate = projectStartDateEditText.getText().toString();
				projectEndDate = projectEndDateEditText.getText().toString();
				if (TextUtils.isEmpty(projectName)) {
					showToast("请输入项目名称");
				} else {
						if (TextUtils.isEmpty(projectStartDate) || TextUtils.isEmpty(projectEndDate)) {
							showToast("请选择开始时间和结束时间");
						} else {
							try {
								// Matches the format the pickers are expected to write; equal
								// times pass (diff 0), and a parse failure skips the order check
								// but still submits.
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Date d1 = df.parse(projectStartDate);
								Date d2 = df.parse(projectEndDate);
								long diff = d2.getTime() - d1.getTime();
								if (diff < 0) {
									showToast("结束时间不能小于开始时间");
									return;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Recorded only when the request is actually sent, so the guard blocks
							// duplicate creates.
							firstTime = secTime;
							showDialog("正在创建项目，请稍候");
							CreateProjectBycsByVolley();
						}
					}
			}else{
				firstTime = secTime;
				Toast.makeText(SchemeCenterDirectOfficeActivity.this,R.string.notrepeatedsub, Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	protected void onDestroy()
	{
		// (none)
		requestQueue.cancelAll(this);// 取消类别列表的请求，其回复不再用到已置空的projectClassList
		projectClassList.clear();
		projectClassList = null;
		super.onDestroy();
	};
	/**
	 * Hides the soft keyboard for whichever edit field has focus, then finishes the activity.
	 */
	private void jumpInterface(){
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(projectcontentEditText.isFocused()){
			imm.hideSoftInputFromWindow(projectcontentEditText.getWindowToken(), 0);
		}
		if(projectNameEditText.isFocused()){
			imm.hideSoftInputFromWindow(projectNameEditText.getWindowToken(), 0);
		}
		finish();
	}
}
