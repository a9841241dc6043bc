/*
 * A form for publishing a notice. On confirm, the title and content are read and trimmed, and both
 * must be non-empty before a progress dialog appears and a POST carries the two fields. A response
 * with "result" true goes through handler message 1, which closes the dialog and moves to
 * NoticeActivity. A false result or a network error goes through message 2, which closes the
 * dialog and shows a retry notice. Back moves to NoticeActivity without posting.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class ReleaseNoticeActivity extends BaseActivity {
	/**
	 * back_layout acts as the cancel control.
	 */
	private LinearLayout cancelLayout,ensureLayout;
	private EditText releasenoticeTitle,releasenoticeContent;
	private TextView head_title;
	/**
	 * Trimmed form values captured on confirm and read by postNoticeByVolley.
	 */
	private String notificationTitle,notificationContent;
	private RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.releasenotice);
		init();
	}
	private void init() {
		head_title=(TextView)findViewById(R.id.head_title);
		head_title.setText("发布公告");
		releasenoticeTitle=(EditText)findViewById(R.id.releasenoticeTitle);
		releasenoticeContent=(EditText)findViewById(R.id.releasenoticeContent);
		ensureLayout=(LinearLayout)findViewById(R.id.ensure_layout);
		cancelLayout =(LinearLayout)findViewById(R.id.back_layout);
		// Both controls share one listener that dispatches on view id.
		cancelLayout.setOnClickListener(new mOnclick());
		ensureLayout.setOnClickListener(new mOnclick());
	}
	//点击事件
	private class mOnclick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout: 
				// Cancel moves to NoticeActivity through skipTo rather than just finishing.
				skipTo(ReleaseNoticeActivity.this,NoticeActivity.class,null);
				break;
			case R.id.ensure_layout:
				notificationTitle = releasenoticeTitle.getText().toString().trim();
				notificationContent = releasenoticeContent.getText().toString().trim();
				// Because the values are trimmed, whitespace-only input counts as empty and is
				// rejected with a toast.
				if(notificationTitle.equals("")||notificationContent.equals("")){
					Toast.makeText(ReleaseNoticeActivity.this,"请填写公告标题和内容！", Toast.LENGTH_SHORT).show();
				}else{
					// The progress dialog is dismissed by both handler messages. A response that
					// fails JSON parsing sends neither, so the dialog then stays.
					showDialog("正在发布公告，请稍候..");
					postNoticeByVolley();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 使用volley实现发布公告
	 * param:{notificationTitle:公告标题,notificationContent:公告内容}
	 * return: result:true(成功),false(失败)
	 */
	private void postNoticeByVolley(){
		// Form parameters, passed as the last constructor argument of the request.
		Map<String, String> map = new HashMap<String, String>();
		map.put("notificationTitle", notificationTitle);
		map.put("notificationContent", notificationContent);
    	
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST, 
    			UrlAddress.releaseNotification,
    			new Response.Listener<JSONObject>() {
    		 		@Override
    				public void onResponse(JSONObject response) {
    					if(ReleaseNoticeActivity.this!=null){
    						try {
    							// A missing "result" boolean is only printed and no message is
    							// sent.
    							boolean result = response.getBoolean("result");
    							if(result){
    								handler.sendEmptyMessage(1);
    							}else{
    								handler.sendEmptyMessage(2);
    							}
    	        				
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    		}, new Response.ErrorListener() {
    			public void onErrorResponse(VolleyError volleyError) {
    				try {
    					// An error with no network response throws here, and the catch still sends
    					// 2.
    					int statusCode =  volleyError.networkResponse.statusCode;
    					Log.w("statusCode", statusCode+"");
    					// On status 419 it calls Catch419 and finishes, then still sends 2.
    					if(statusCode==419){
    						Catch419.catch419(ReleaseNoticeActivity.this);
    						finish();
    					}
    					handler.sendEmptyMessage(2);
					} catch (Exception e) {
						handler.sendEmptyMessage(2);
					}
    				
    			}
    		}, map);
		requestQueue.add(jsonObjectRequest);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dismissDialog();
				// After a successful post it moves to the notice screen.
				skipTo(ReleaseNoticeActivity.this, NoticeActivity.class, null);
				break;
			case 2:
				dismissDialog();
				android.view.View.OnClickListener ensureListener = new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
					}
				};
				// A server result of false and an HTTP error both end here, with the same message.
				ensureDialog = new EnsureDialog(ReleaseNoticeActivity.this,"网络拥堵，请稍候重试", "我知道了",ensureListener);
				ensureDialog.show();
				break;
			default:
				break;
			}
		};
	}; 
}
