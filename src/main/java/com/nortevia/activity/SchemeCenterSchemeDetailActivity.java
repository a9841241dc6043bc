/*
 * Shows one scheme's detail screen: it reads the scheme id and type from the launching intent,
 * picks the company or public detail endpoint from the type, and fetches it with Volley once the
 * views are bound. The response listener copies the summary values and one map per task into
 * fields, then sends message 1 to handler, which fills the header views, picks an image and binds
 * the task list through a SimpleAdapter. Network errors send message 2, which swaps the loading
 * view for the failure view. One shared onClick listener handles back, retrying after a failure,
 * and opening the direct-office screen with this scheme's id, type and name.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.base.QHApplication;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.ACache;
import com.nortevia.utils.Catch419;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class SchemeCenterSchemeDetailActivity extends BaseActivity{
		
	private String TAG=SchemeCenterSchemeDetailActivity.class.getSimpleName();
	private LinearLayout failLayout;          
	private LinearLayout loadLayout;      
	private LinearLayout back_buttonLinearLayout;	//返回按钮控件
	private RequestQueue requestQueue;
	private RelativeLayout schemecenter_schemedetail; //方案信息的容器
	
	private String cuCompanyId;//公司ID
	private String userId;     //用户ID
	
	private ImageView schemeImg; //方案详情图片
	private TextView schemeNameTextView; //方案名称Text
	private TextView taskNumTextView;    //任务数量Text
	private TextView useNumTextView;     //使用次数Text
	private TextView totalWorkHoursTextView;  //总工时Text
	private String schemeType; //方案种类（公司的或公共的）	
	
	private SimpleAdapter adapter;
	private ListView listview;
	/**
	 * usageCount, totalWorkingHours, taskNum, schemeName and projectClassId are set only by the
	 * response listener and read by handler case 1, so they stay null until a response parses.
	 */
	private String usageCount;
	private Button bn_refresh;
	private String totalWorkingHours;
	private String taskNum;
	private String schemeName;
	private String schemeId;
	private String url;
	private String cacheUrl;
	private ACache mCache;
	/**
	 * Task rows, one map per task with keys taskId, content, name and workHour; onResponse appends
	 * to it and the adapter reads it.
	 */
	List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
	private String projectClassId;
	JsonObjectHttpRequest jsonObjectRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One queue per activity instance; getJSONByVolley adds each fetch, retries included, to
		// it.
		requestQueue = Volley.newRequestQueue(this);
		
		setContentView(R.layout.schemecenter_schemedetail);
		application=(QHApplication)getApplication();
		cuCompanyId=application.getCompanyId();
		userId=application.getCurrentUserId();
		
		((TextView)this.findViewById(R.id.head_title)).setText("方案详细");
		failLayout = (LinearLayout)this.findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout)this.findViewById(R.id.view_loading);
		bn_refresh = (Button)failLayout.findViewById(R.id.bn_refresh);
		((LinearLayout)this.findViewById(R.id.datacenter_classlayout)).setVisibility(View.GONE);
		
		// schemeType decides the endpoint, JSON keys and cache key below; any value other than
		// "companyScheme", including a missing extra, is handled as a public scheme.
		schemeId=this.getIntent().getStringExtra("schemeId");
		schemeType=this.getIntent().getStringExtra("schemeType");

		//设置方案信息的容器
		schemecenter_schemedetail=(RelativeLayout)this.findViewById(R.id.schemecenter_schemedetail);
		//设置方案名称Text
		schemeNameTextView=(TextView)this.findViewById(R.id.schemecenter_schemedetail_schemeName);
		//设置方案图片
		schemeImg=(ImageView)this.findViewById(R.id.schemecenter_schemedetail_schemeImg);
		//设置任务数量
		taskNumTextView=(TextView)this.findViewById(R.id.schemecenter_schemedetail_taskNum);
		//设置总工时Text
		totalWorkHoursTextView=(TextView)this.findViewById(R.id.schemecenter_schemedetail_totalWorkHours);	
		//设置使用次数Text	
		useNumTextView=(TextView)this.findViewById(R.id.schemecenter_schemedetail_useNum);	
		//设置方案的任务列表
		listview=(ListView)this.findViewById(R.id.schemecenter_schemedetail_tasklist);
		
		//根据方案种类选择公司方案或公开方案的地址

		if(map!=null&&map.size()>0){
			// Clearing first leaves map holding only schemeId and, when given, schemeType.
			map.clear();
		}
		map.put("schemeId", schemeId);
		if(schemeType!=null){
			map.put("schemeType", schemeType);
		}
		
		if(schemeType!=null&&schemeType.equals("companyScheme")){
			// For example, schemeId 12, company 5 and user 7 give the key
			// "schemecentercompanyschemedetail12-5-7"; the url is the endpoint constant with the
			// id appended.
			cacheUrl = "schemecentercompanyschemedetail"+schemeId+"-"+cuCompanyId+"-"+userId;
			url = UrlAddress.company_scheme_detail+schemeId;
		}else{
			cacheUrl = "schemecenterpublicschemedetail"+schemeId+"-"+cuCompanyId+"-"+userId;
			url = UrlAddress.public_scheme_detail+schemeId;
		}
		
		back_buttonLinearLayout=(LinearLayout)this.findViewById(R.id.back_button);
		back_buttonLinearLayout.setOnClickListener(new onClick());
		
		RelativeLayout directofficelayout=(RelativeLayout)this.findViewById(R.id.schemecenter_schemedetail_directofficelayout);
		// One listener class serves all three clickable views and tells them apart by view id.
		bn_refresh.setOnClickListener(new onClick());
		directofficelayout.setOnClickListener(new onClick());
		// The fetch starts only after url and every view used by the handler are set.
		getJSONByVolley();
	}
	
	/**
	 * Builds a GET request for url and queues it; the listeners do not touch views but pass
	 * results to handler by message code.
	 */
	private void getJSONByVolley(){
	jsonObjectRequest= new JsonObjectHttpRequest(
			   Method.GET, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Map<String, Object> map=null;
				try{
					JSONArray scheme_tasks=null;
					JSONObject scheme=null;
						// Company and public responses use different wrapper keys and field names
						// for the same data, so this test must match the one that chose url in
						// onCreate.
						if(schemeType!=null&&schemeType.equals("companyScheme")){
							scheme=response.getJSONObject("companyScheme");
							scheme_tasks=scheme.getJSONArray("companySchemeTasks");
							usageCount=scheme.getString("usageCount");//使用次数
							schemeName=scheme.getString("schemeName");
						}else{
							scheme=response.getJSONObject("publicScheme");
							scheme_tasks=scheme.getJSONArray("publicTasks");
							schemeName=scheme.getString("name");
							usageCount=scheme.getString("usageCounter");//使用次数
						}
						
						totalWorkingHours = scheme.getString("totalWorkingHours");//总工时						
						// The task count is the array length, e.g. three tasks give "3".
						taskNum=scheme_tasks.length()+"";
						// A missing key or projectClass object throws JSONException here, which
						// skips the loop and the message, so the loading view stays shown.
						projectClassId=scheme.getJSONObject("projectClass").getString("projectClassId");//主题风格
						
						JSONObject task=null;
						for (int i=0; i<scheme_tasks.length(); i++){
							 task =(JSONObject) scheme_tasks.get(i);
							map=new HashMap<String, Object>();
							map.put("taskId", task.getString("id"));
							String content = task.getString("content");
							// JSONObject.getString turns a JSON null into the text "null", which
							// is shown as empty.
							if(content.equals("null")){
								content = "";
							}else{
								// Content without a colon gets two full-width spaces in front as
								// an indent, so "Check wiring" is indented while "Step 1: check
								// wiring" is kept as is.
								if(!content.contains(":")){//判断字段中是否包含“:”
									content = "　　" + content; 
								}
							}
							
							map.put("content", content);
							map.put("name", task.getString("name"));
							map.put("workHour", "总工时:"+task.getString("workHour"));
							list.add(map);
						}
					// Sent only after every task parsed; any JSONException leaves it unsent.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					// With no networkResponse, as on a timeout or lost connection, this line
					// throws and the catch still sends message 2.
					int statusCode = error.networkResponse.statusCode;
					Log.w("statusCode", statusCode+"");
					// Status 419 hands off to Catch419 and closes the screen; message 2 is still
					// sent after it.
					if (statusCode == 419) {

						Catch419.catch419(SchemeCenterSchemeDetailActivity.this);

						finish();
					}
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}

			}
		}, null);
		requestQueue.add(jsonObjectRequest);

	}
	
	/**得到方案详细的信息*/
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{			
			// Runs on the main thread once the response fields and list are filled.
			case 1:
				loadLayout.setVisibility(View.GONE);
				schemecenter_schemedetail.setVisibility(View.VISIBLE);				
				schemeNameTextView.setText(schemeName);
				taskNumTextView.setText("任务数:"+taskNum);
				useNumTextView.setText("ʹ使用次数:"+usageCount);
				totalWorkHoursTextView.setText("总工时: "+totalWorkingHours);
				// Only ids "1" to "9" pick a drawable; any other id leaves the background from the
				// layout.
				if(projectClassId.equals("1")){
					schemeImg.setBackgroundResource(R.drawable.scheme1);
				}
				if(projectClassId.equals("2")){
					schemeImg.setBackgroundResource(R.drawable.scheme2);
				}
				if(projectClassId.equals("3")){
					schemeImg.setBackgroundResource(R.drawable.scheme3);
				}
				if(projectClassId.equals("4")){
					schemeImg.setBackgroundResource(R.drawable.scheme4);
				}
				if(projectClassId.equals("5")){
					schemeImg.setBackgroundResource(R.drawable.scheme5);
				}
				if(projectClassId.equals("6")){
					schemeImg.setBackgroundResource(R.drawable.scheme6);
				}
				if(projectClassId.equals("7")){
					schemeImg.setBackgroundResource(R.drawable.scheme7);
				}
				if(projectClassId.equals("8")){
					schemeImg.setBackgroundResource(R.drawable.scheme8);
				}
				if(projectClassId.equals("9")){
					schemeImg.setBackgroundResource(R.drawable.scheme9);
				}
				 // Each row maps content, name and workHour to the item layout's three text views;
				 // taskId stays in the map but is not shown.
				 adapter=new SimpleAdapter(SchemeCenterSchemeDetailActivity.this, list, R.layout.schemecenter_schemedetail_taskitem,
						new String[]{"content","name","workHour"}, 
						new int[]{R.id.schemecenter_schemedetail_taskitem_taskcontent,R.id.schemecenter_schemedetail_taskitem_taskName,R.id.schemecenter_schemedetail_taskitem_taskWorkHour});
				
				listview.setAdapter(adapter);
				
				break;
			case 2:
				loadLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	private class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
				case R.id.back_button:
					SchemeCenterSchemeDetailActivity.this.finish();
					break;
				// Retry hides the failure view, shows loading again and repeats the same request.
				case R.id.bn_refresh:
					failLayout.setVisibility(View.GONE);
					loadLayout.setVisibility(View.VISIBLE);
					getJSONByVolley();
					break;
				// schemeName is null here if tapped before a successful load.
				case R.id.schemecenter_schemedetail_directofficelayout:
					intent=new Intent();
					intent.putExtra("schemeId", schemeId);
					if(schemeType!=null){
						intent.putExtra("schemeType", schemeType);
					}
					intent.putExtra("schemeName", schemeName);
					SchemeCenterSchemeDetailActivity.this.skipTo(SchemeCenterSchemeDetailActivity.this, SchemeCenterDirectOfficeActivity.class, intent);
					break;
			}
		}
	}

}
