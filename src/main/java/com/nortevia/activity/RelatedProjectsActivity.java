/*
 * Lists the server's projects so the user can link one to a task. Once the user confirms, it
 * fetches that project's priority and broadcasts the priority, name and id. Each network callback
 * posts a code to the handler, which swaps the visible layouts: 1 fills the list, 2 shows the
 * failure panel with its refresh button, 3 sends the broadcast and closes, and 4 shows the empty
 * panel. The response handler fills the id and name arrays before it posts 1. An item click sets
 * the selected id and name, which the priority request and the broadcast then read.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/*
 * 任务关联项目的界面
 */
public class RelatedProjectsActivity extends BaseActivity {
	private ListView listView;
	private LinearLayout backLayout,noContentLayout,failLayout,loadLayout,operateLayout;
	private Button bn_refresh;
	/**
	 * Parallel arrays where the same index is the same project; the fetch response fills them and
	 * handler case 1 reads them.
	 */
	private String[] projectIdArray,projectNameArray;
	/**
	 * Backing list for the adapter, holding one map per row with keys "projectId" and
	 * "projectName".
	 */
	private List<Map<String, String>> allMap = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;
	/**
	 * The tapped project, read back from its row views; used in the priority request URL and in
	 * the broadcast extras.
	 */
	private String relatedProjectsId,relatedProjectsName;
	private RequestQueue requestQueue;
	private EnsureDialog ensureDialog;
	private String priority;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue is created before the fetch below, because both requests in this class are
		// added to it.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.relatedprojects);
		init();
		getJSONByVolley();
	}
	/**
	 * 初始化控件函数
	 */
	private void init(){
		setHeadTitle("关联项目");
		operateLayout = (LinearLayout)findViewById(R.id.operate_layout);
		ImageView operateImage = (ImageView)operateLayout.findViewById(R.id.operate_imageView);
		operateImage.setImageResource(R.drawable.create_project);
		operateLayout.setVisibility(View.VISIBLE);
		// One OnClick class serves the create, refresh and back views and dispatches on view id.
		operateLayout.setOnClickListener(new OnClick());
		noContentLayout = (LinearLayout)findViewById(R.id.noContentLayout);
		failLayout = (LinearLayout)findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout)findViewById(R.id.view_loading);
		bn_refresh = (Button)failLayout.findViewById(R.id.bn_refresh);
		backLayout = (LinearLayout)findViewById(R.id.back_button);
		bn_refresh.setOnClickListener(new OnClick());
		backLayout.setOnClickListener(new OnClick());
		listView = (ListView)findViewById(R.id.relatedProjectsList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id and name come from the row's text views, which the adapter fills from the
				// same map keys, and are trimmed.
				TextView relatedProjectsIdTextView = (TextView)view.findViewById(R.id.relatedProjectsId);
				TextView relatedProjectsNameTextView = (TextView)view.findViewById(R.id.relatedProjectsName);
				relatedProjectsId = relatedProjectsIdTextView.getText().toString().trim();
				relatedProjectsName = relatedProjectsNameTextView.getText().toString().trim();
				
				View.OnClickListener listener_cancel = new View.OnClickListener() {
					public void onClick(View v) {
						ensureDialog.dismiss();
					}
				};
				View.OnClickListener listener_ensure = new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog closes at once; the priority result arrives later through
						// handler message 3.
						taskPriorityByVolley();
						ensureDialog.dismiss();
					}
				};
				
				ensureDialog = new EnsureDialog(RelatedProjectsActivity.this, "提示", "是否要关联"+"'"+relatedProjectsName+"'",
						"取消","确定", listener_cancel, listener_ensure);
				ensureDialog.show();
			}
		});
	}
	/**
	 * 使用volley获取json对象
	 */
	private void getJSONByVolley(){
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.GET, 
    			UrlAddress.project,
    			new Response.Listener<JSONObject>() {
    		 		@Override
    				public void onResponse(JSONObject response) {
    					if(RelatedProjectsActivity.this!=null){
    						try {
    							// The response must hold a "projects" array whose elements each
    							// carry "projectId" and "projectName" strings. Otherwise the
    							// JSONException is only printed, no message is sent, and the
    							// loading view stays up.
    							JSONArray projects = (JSONArray)response.get("projects");
    							// An empty array sends 4, the no-content panel, instead of
    							// building an empty list.
    							if(projects.length() > 0){
    								projectIdArray = new String[projects.length()];
        							projectNameArray = new String[projects.length()];
        							for(int i=0;i<projects.length();i++){
        								JSONObject project = (JSONObject)projects.get(i);
        								projectIdArray[i] = project.getString("projectId");
        								projectNameArray[i] = project.getString("projectName");
        							}
        							handler.sendEmptyMessage(1);
    							}else{
    								handler.sendEmptyMessage(4);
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
    					// 2, so the failure panel shows either way.
    					int statusCode =  volleyError.networkResponse.statusCode;
    					Log.w("statusCode", statusCode+"");
    					// On status 419 it calls Catch419 and finishes, then still falls through
    					// to send 2.
    					if(statusCode==419){
    						Catch419.catch419(RelatedProjectsActivity.this);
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
	/**
	 * 查询该项目的优先级
	 */
	private void taskPriorityByVolley(){
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.GET, 
    			UrlAddress.taskPriority + "?projectId="+relatedProjectsId,
    			new Response.Listener<JSONObject>() {
    		 		@Override
    				public void onResponse(JSONObject response) {
    					if(RelatedProjectsActivity.this!=null){
    						try {
    							// A response without a "priority" string is only printed, and the
    							// activity stays open with no broadcast.
    							priority = response.getString("priority");
    							handler.sendEmptyMessage(3);
    	        				
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    		}, new Response.ErrorListener() {
    			public void onErrorResponse(VolleyError volleyError) {
    				try {
    					int statusCode =  volleyError.networkResponse.statusCode;
    					Log.w("statusCode", statusCode+"");
    					if(statusCode==419){
    						Catch419.catch419(RelatedProjectsActivity.this);
    						finish();
    					}
    					// On failure only a toast is shown, so the user can pick a project again.
    					Toast.makeText(RelatedProjectsActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(RelatedProjectsActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
					}
    				
    			}
    		}, null);
		requestQueue.add(jsonObjectRequest);
	}
	
	private class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button://返回按钮
				finish();
				break;
			case R.id.bn_refresh://刷新按钮
				// Refresh hides the failure panel, shows loading, and reissues the same project
				// fetch.
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			case R.id.operate_layout://创建项目
				// Opens the create-project screen with the two marker extras; this activity is not
				// finished.
				Intent createIntent = new Intent();
				createIntent.putExtra("schemeType", "createProject");
				createIntent.putExtra("createForNewTask","createForNewTask");
				skipTo(RelatedProjectsActivity.this, SchemeCenterDirectOfficeActivity.class, createIntent);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Turns the callback codes into view changes; see the overview for what each code does.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				loadLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Builds one row map per index, pairing each id with the name at the same
				// position.
				for(int i=0;i<projectIdArray.length;i++){
					Map<String, String> map = new HashMap<String, String>();
					map.put("projectId", projectIdArray[i]);
					map.put("projectName", projectNameArray[i]);
					allMap.add(map);
				}
				// Binds the two map keys to the row views, which onItemClick later reads back.
				mAdapter = new SimpleAdapter(RelatedProjectsActivity.this, allMap, R.layout.relatedprojects_item, 
						new String[]{"projectId","projectName"},
						new int[]{R.id.relatedProjectsId,R.id.relatedProjectsName});
				listView.setAdapter(mAdapter);
				break;
			case 2:
				listView.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				break;
			case 3://将该项目的优先级发送广播
				Intent intent = new Intent();
				// Receivers listening for this action get the chosen project's priority, name and
				// id; the activity then finishes.
				intent.setAction("broadcast_RelatedProjects");
				intent.putExtra("priority", priority);
				intent.putExtra("projectName", relatedProjectsName);
				intent.putExtra("projectId", relatedProjectsId);
				sendBroadcast(intent);
				finish();
				break;
			case 4:
				loadLayout.setVisibility(View.GONE);
				noContentLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
}
