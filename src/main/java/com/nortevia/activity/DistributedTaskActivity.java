/*
 * Shows a form for sending a task to a performer. It either distributes an existing task (mode 1)
 * or creates a new one (modes 2 to 5), and the integer createType from the Intent picks the
 * fields, title and endpoint. In modes 1, 2 and 5 a company member list is fetched with Volley and
 * put into a pop-up list; the chosen member's id is kept in a hidden TextView. On submit, the
 * input boxes are copied into string fields, checked through boolean flags, and posted. Network
 * replies reach a Handler by message code: 2 for success, 3 for members loaded, 4 for failure. A
 * broadcast from the related-projects screen fills in the project and priority.
 */
package com.nortevia.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.nortevia.base.QHApplication;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.StringUtil;
import com.nortevia.wheelview.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class DistributedTaskActivity extends BaseActivity implements View.OnTouchListener{
	private String taskId;
	private String projectId;
	/**
	 * performerId is read on submit, from the hidden id TextView or, in modes 3 and 4, from the
	 * current user. principalId is only passed on when going back to the project detail screen.
	 */
	private String performerId, principalId;
	private String taskName, taskContent;
	/**
	 * These values are copied again from the input boxes on every submit. priority can also be set
	 * by the watcher or the broadcast receiver.
	 */
	private String startTime,endTime,workHour,priority=null;
	private String smsRemind="false";
	private TextView startTimeText,endTimeText,performerText,performerIdText,txtid,relatedProjects,head_title;
	private ListView listView;
	private EditText workHourEdit,priorityEdit,taskNameEdit,taskContentEdit;
	private LinearLayout layout,ensureLayout,cancelLayout;
	private CheckBox checkBox;
	private EnsureDialog ensureDialog;
	private Dialog dialog;
	/**
	 * Parallel arrays filled by getJSONByVolley, so index i in both arrays is the same member;
	 * message 3 turns them into list rows.
	 */
	private String[] userId,userName;
	private int createType;
	private boolean boolEndTime,boolStartTime;
	/**
	 * None of these flags is set back to false in this class, so once a check has passed it stays
	 * passed for the rest of the activity's life.
	 */
	private boolean boolPerformerId=false;//不为空则改变这个值
	private boolean boolTime=false; //只有结束时间大于开始时间，这个值才改变
	private boolean boolWorkHour=false;//不为空则改变这个值
	private boolean boolPriority=false;//不为空则改变这个值
	private boolean boolTaskName = false;
	private SimpleAdapter adapter;
	private RequestQueue requestQueue;
	/**
	 * Rows of the member pop-up, each with userId and userName keys. The item click reads a row by
	 * its list position.
	 */
	ArrayList<HashMap<String, Object>> list =new ArrayList<HashMap<String,Object>>();
	private RelativeLayout spinnerLayout;
	private RelativeLayout relatedProjectsLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.distributed_task);
		taskId=getIntent().getStringExtra("taskId");
		projectId=getIntent().getStringExtra("projectId");
		taskName=getIntent().getStringExtra("taskName");
		workHour=getIntent().getStringExtra("workHour");
		priority = getIntent().getStringExtra("priority");
		taskContent = getIntent().getStringExtra("taskContent");
		head_title=(TextView) findViewById(R.id.head_title);
		// With no createType extra, the screen acts as mode 1 and distributes an existing task.
		createType = getIntent().getIntExtra("createType", 1);
		ensureLayout=(LinearLayout) findViewById(R.id.ensure_layout);
		cancelLayout=(LinearLayout) findViewById(R.id.back_layout);
		performerIdText=(TextView) findViewById(R.id.performer);
		taskNameEdit = (EditText) findViewById(R.id.taskName);
		performerText=(TextView) findViewById(R.id.textView);
		performerText.setOnClickListener(new onClick());
		startTimeText=(TextView) findViewById(R.id.start_time);
		startTimeText.setText(StringUtil.CurrentTime());
		endTimeText=(TextView) findViewById(R.id.end_time);
		workHourEdit=(EditText) findViewById(R.id.work_hour);
		priorityEdit=(EditText) findViewById(R.id.priority);
		taskContentEdit = (EditText) findViewById(R.id.taskContent);
		checkBox=(CheckBox) findViewById(R.id.sms_remind);
		workHourEdit.addTextChangedListener(new EditChangedListener(R.id.work_hour));
		priorityEdit.addTextChangedListener(new EditChangedListener(R.id.priority));
		relatedProjects =(TextView) findViewById(R.id.relatedProjects);
		cancelLayout.setOnClickListener(new onClick());
		ensureLayout.setOnClickListener(new onClick());
		// Modes 1, 2 and 5 need a performer chosen from the company, so the member list is
		// fetched. In mode 1 the task already exists, so its name and content are shown but
		// locked.
		if(createType==1||createType==2||createType==5){
			head_title.setText("派发任务");
			if(createType==1){
				taskNameEdit.setEnabled(false);
				taskContentEdit.setEnabled(false);		
			}
			getJSONByVolley();
		}
		// Modes 3 and 4 are self-created tasks for the current user, so the performer row and its
		// divider are hidden.
		if(createType==2||createType==3||createType==4){
			priority = getIntent().getStringExtra("priority");
			priorityEdit.setText(priority);
			principalId = getIntent().getStringExtra("principalId");
			if(createType==3||createType==4){
				head_title.setText("自建任务");
				findViewById(R.id.secondDivideLine).setVisibility(View.GONE);
				spinnerLayout=(RelativeLayout) findViewById(R.id.spinnerid);
				spinnerLayout.setVisibility(View.GONE);
			}
		}
		// Only modes 4 and 5 show the related-project row, which opens RelatedProjectsActivity and
		// later receives the project through the broadcast.
		if(createType==4||createType==5){
			View zeroDivideLine = findViewById(R.id.zeroDivideLine);
			zeroDivideLine.setVisibility(View.VISIBLE);
			relatedProjectsLayout = (RelativeLayout) findViewById(R.id.relatedProjects_layout);
			relatedProjectsLayout.setVisibility(View.VISIBLE);
			relatedProjectsLayout.setOnClickListener(new onClick());
		}
		startTimeText.setOnTouchListener(this);
		endTimeText.setOnTouchListener(this);
		// getJSONByVolley runs before memberDialog, which still works because Volley delivers the
		// reply later on the main thread, after onCreate has built listView.
		memberDialog();
	}
	private void ShowUserDialog(){
		// The inflated layout is set again on every show, so the same list view and adapter are
		// reused across openings.
		dialog.setContentView(layout);
		dialog.show();
	}
	/*
	 * 成员下拉框，包括按钮所有项目成员的获取
	 */
	private void memberDialog(){
		layout =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.myspinner_dropdown, null);
		listView=(ListView) layout.findViewById(R.id.dropdown_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// The row's userId goes into a hidden TextView, not a field; the submit handler
				// reads performerId from that TextView.
				performerText.setText((String) list.get(position).get("userName"));
				txtid=(TextView)view.findViewById(R.id.myspinner_dropdown_txt_id);
				String txtidval=txtid.getText().toString().trim();
				performerIdText.setText(txtidval);
				dialog.dismiss();
			}
		});
		//获取window对象
		dialog=new Dialog(this, R.style.ActionSheet);
		Window window = dialog.getWindow(); 
		//获取显示属性
		WindowManager windowManage = this.getWindowManager();
		Display display = windowManage.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		Point p = new Point();
		display.getSize( p);
		// The dialog is 60% of the screen width, so a 1080-pixel-wide display gives a 648-pixel
		// dialog.
		lp.width = (int)(p.x *0.6);
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
	}
	/*
	 * 获取成员列表
	 */
	@SuppressWarnings("deprecation")
	private void getJSONByVolley(){
		JsonObjectHttpRequest jsonObjectRequest  = new JsonObjectHttpRequest(Request.Method.GET,UrlAddress.company_members,
		   new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		    if (DistributedTaskActivity.this != null) {
		    		try {
		    			// Each array element is expected to hold a baseUser object with userId and
		    			// username. A missing key throws JSONException, which is only printed, so
		    			// message 3 is not sent and the list stays as it was.
		    			JSONArray array = response.getJSONArray("userMapCompanys");		
						userId = new String[array.length()];
						userName = new String[array.length()];
						for(int i=0;i<array.length();i++){
							JSONObject j = (JSONObject) array.get(i);
							userId[i]=j.getJSONObject("baseUser").getString("userId");
							userName[i]=j.getJSONObject("baseUser").getString("username");		
						}
						handler.sendEmptyMessage(3);
					} catch (JSONException e) {
						e.printStackTrace();
					}  
		        }
		    }
		}, 
		new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
		               // If reading the status code throws, for example when the error carries no
		               // network response, the catch shows the same failure toast.
		               int statusCode = error.networkResponse.statusCode;
		               Log.w("statusCode", statusCode+"");
		               // On status 419, Catch419 runs and the activity finishes, but execution
		               // carries on, so the failure toast is still shown.
		               if (statusCode == 419) {
		            	   Catch419.catch419(DistributedTaskActivity.this);
		            	   DistributedTaskActivity.this.finish();
		               }
		               Toast.makeText(DistributedTaskActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(DistributedTaskActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
					}
				   }
				},
				null);
		requestQueue.add(jsonObjectRequest);
	}
	/*
	 * 新建任务
	 */
	@SuppressWarnings("deprecation")
	private void buildTaskByVolley(){
		// Body of the create request. It sends projectId and taskName where the distribute request
		// sends taskId.
		Map<String,String> map=new HashMap<String, String>();
		map.put("projectId", projectId);
		map.put("taskName", taskName);
		map.put("userId", performerId);
		map.put("taskExpectedStartDate", startTime);
		map.put("taskExpectedEndDate", endTime);
		map.put("taskWorkingHours", workHour);
		map.put("priority", priority);
		map.put("smsRemind", smsRemind);
		// taskContent is sent only when the box is non-empty, so an empty description leaves the
		// key out of the request.
		if(!taskContent.equals("")){
			map.put("taskContent",taskContent);
		}
		JsonObjectHttpRequest jsonObjectRequest  = new JsonObjectHttpRequest(Request.Method.POST,UrlAddress.createTask,
		   new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		    if (DistributedTaskActivity.this != null) {
		    		try {
		    			Boolean result=response.getBoolean("result");
						// A reply with result false gets message 4, as a failed request does.
						if(result){
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}  
		        }
		    }
		}, 
		new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
		               // As in the member request: a 419 finishes the activity, and both this path
		               // and any exception still send message 4, which shows the retry dialog.
		               int statusCode = error.networkResponse.statusCode;
		               Log.w("statusCode", statusCode+"");
		               if (statusCode == 419) {
		            	   Catch419.catch419(DistributedTaskActivity.this);
		            	   DistributedTaskActivity.this.finish();
		               }
			           handler.sendEmptyMessage(4);
					} catch (Exception e) {
			           handler.sendEmptyMessage(4);
					}
				   }
				},map);
		requestQueue.add(jsonObjectRequest);
	}
	/*
	 * 派发已有任务
	 */
	@SuppressWarnings("deprecation")
	private void distributedByVolley(){
		Map<String,String> map=new HashMap<String, String>();
		// Distributing an existing task sends only its id with the assignment fields. Name and
		// content are not sent, as they cannot be edited in mode 1.
		map.put("taskId", taskId);
		map.put("userId", performerId);
		map.put("taskWorkingHours", workHour);
		map.put("priority", priority);
		map.put("taskExpectedStartDate", startTime);
		map.put("taskExpectedEndDate", endTime);
		map.put("smsRemind", smsRemind);
		JsonObjectHttpRequest jsonObjectRequest  = new JsonObjectHttpRequest(Request.Method.POST,UrlAddress.distributed,
		   new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		    if (DistributedTaskActivity.this != null) {
		    		try {
		    			Boolean result=response.getBoolean("result");
						if(result){
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}  
		        }
		    }
		}, 
		new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
		               int statusCode = error.networkResponse.statusCode;
		               Log.w("statusCode", statusCode+"");
		               if (statusCode == 419) {
		            	   Catch419.catch419(DistributedTaskActivity.this);
		            	   DistributedTaskActivity.this.finish();
		               }
			           handler.sendEmptyMessage(4);
					} catch (Exception e) {
			           handler.sendEmptyMessage(4);
					}
				   }
				},map);
		requestQueue.add(jsonObjectRequest);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView textview = null;
		// The picker opens on ACTION_DOWN and writes the chosen date and time into the touched
		// TextView. Returning false lets the view still handle the rest of the touch.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if (v.getId()==R.id.end_time)
				textview = endTimeText;
			if (v.getId()==R.id.start_time)
				textview = startTimeText;
			WheelUtil.showDateTimePicker(this,textview);
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Same navigation as the back button in the header: mode 1 returns to the task detail,
			// modes 2 and 3 return to the project detail, and other modes just finish.
			if(createType==1){
			jumpInterface();
			}else if(createType == 2||createType==3){
			otherJumpInterface();
			}else{
				finish();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	/*
	 *返回按钮所采用的跳转方法 
	 */
	private void jumpInterface(){
		// This starts a new detail screen rather than returning to an earlier one, and finish()
		// then closes this form.
		Intent intent = new Intent(this,TaskDetailActivity.class);
		intent.putExtra("taskId", taskId);
		intent.putExtra("projectId", projectId);
		startActivity(intent);
		finish();
	}
	/*
	 *返回按钮所采用的跳转方法
	 */
	private void otherJumpInterface(){
		Intent intent = new Intent(this,ProjectDetailAndMemberActivity.class);
		intent.putExtra("principalId", principalId);
		intent.putExtra("projectId", projectId);
		startActivity(intent);
		finish();
	}
	/*
	 * 获得更改输入框的值
	 */
	public class EditChangedListener implements TextWatcher{
		private int id;
		/**
		 * The id says which box this watcher belongs to, so only that box's flag can be set by it.
		 */
		public EditChangedListener(int id) {
			this.id=id;
		}
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	    public void afterTextChanged(Editable s) {
	        // Both boxes are read on every change, whichever one fired, so workHour and priority
	        // always hold the current text of both.
	        workHour=workHourEdit.getText().toString().trim();
	        priority=priorityEdit.getText().toString().trim();
	        // matches() needs the whole string to be a positive integer with no leading zero. For
	        // example, "8" and "120" pass, while "0", "08" and "" do not.
	        Pattern pWorkHour =Pattern.compile("[1-9][0-9]*$");
	        Matcher m1=pWorkHour.matcher(workHour);
	        // A match only ever sets the flag to true; deleting the text later does not clear it.
	        if(id==R.id.work_hour&&m1.matches()) 
				boolWorkHour=true;
	        Matcher m2=pWorkHour.matcher(priority);
	        if(id==R.id.priority&&m2.matches())
				boolPriority=true;
			}
	    };
    /**
	 * 控件的监听事件
	 *
	 */
	private class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.textView:
				ShowUserDialog();
				break;
			case R.id.back_layout:
				if(createType==1){
				jumpInterface();
				}else if(createType == 2||createType==3){
				otherJumpInterface();
				}else{
					finish();
				}
				break;
			case R.id.ensure_layout:
				// A submit within 2000 ms of the last press is refused, and firstTime still moves
				// forward. Presses at 10000, 11500 and 13000 ms give one submit and then two
				// refusals, because each gap is only 1500 ms.
				long secondTime=System.currentTimeMillis();
				if(secondTime-firstTime<=2000){
					Toast.makeText(DistributedTaskActivity.this, R.string.notrepeatedsub, Toast.LENGTH_SHORT).show();
					firstTime=secondTime;
				}else{
					firstTime=secondTime;
				workHour=workHourEdit.getText().toString().trim();
				priority=priorityEdit.getText().toString().trim();
				startTime=startTimeText.getText().toString().trim();
				endTime=endTimeText.getText().toString().trim();
				// In mode 1 the task name already exists, so the name check passes without reading
				// the locked box.
				if(createType==1){
					boolTaskName=true;
					performerId=performerIdText.getText().toString().trim();
					}
				if(createType==2||createType==5){
					performerId=performerIdText.getText().toString().trim();
					}
				// Self-created tasks are always given to the signed-in user, so no member has to
				// be picked.
				if(createType==3||createType==4){
					performerId=QHApplication.application.getCurrentUserId();
					}
				if(createType==2||createType==3||createType==4||createType==5){
					taskName = taskNameEdit.getText().toString().trim();
					taskContent = taskContentEdit.getText().toString().trim();
					if(!taskName.equals("")){
						boolTaskName=true;
					}
				}
				// The start and end flags only decide which message is shown; the order of the
				// times is checked separately through boolTime.
				if(!startTime.equals("")){
					boolStartTime=true;
				}
				if(!endTime.equals("")){
					boolEndTime=true;
				}
				// boolTime is computed only when both times are filled in, so until then it keeps
				// its last value, which starts as false.
				if(!startTime.equals("")&&!endTime.equals("")){
					boolTime=StringUtil.compareTime(startTime, endTime);
				}
				// Non-empty is all that is checked here, so text in the work-hour or priority box
				// passes even if it does not match the watcher's pattern.
				if(!performerId.equals("")){
					boolPerformerId=true;
				}
				if(!workHour.equals("")){
					boolWorkHour=true;
				}
				if(!priority.equals("")){
					boolPriority=true;
				}
				// The loading dialog is shown before the request; both message 2 and message 4
				// close it.
				if(boolTaskName&boolPerformerId&boolTime&boolWorkHour&boolPriority){
					showDialog("正在派发中，请稍候");
					// The box is read only at submit time, and an unchecked box leaves smsRemind
					// at its current value.
					if(checkBox.isChecked()){
						smsRemind="true";
						}
					// Only mode 1 distributes an existing task; every other mode creates a new
					// one.
					if(createType==1){
						distributedByVolley();
					}else{
						buildTaskByVolley();
					}
				}else{
					// Only the first failed check is reported, in form order: name, performer,
					// start, end, time order, work hours, priority.
					if(boolTaskName==false)
						Toast.makeText(DistributedTaskActivity.this,"请填写任务名称", Toast.LENGTH_SHORT).show();
					else if(boolPerformerId==false)
						Toast.makeText(DistributedTaskActivity.this,"请选择任务执行人", Toast.LENGTH_SHORT).show();
					else if(boolStartTime==false)
						Toast.makeText(DistributedTaskActivity.this,"请选择开始时间", Toast.LENGTH_SHORT).show();
					else if(boolEndTime==false)
						Toast.makeText(DistributedTaskActivity.this,"请选择结束时间", Toast.LENGTH_SHORT).show();
					else if(boolTime==false)
						Toast.makeText(DistributedTaskActivity.this,"结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
					else if(boolWorkHour==false)
						Toast.makeText(DistributedTaskActivity.this,"请填写工作量", Toast.LENGTH_SHORT).show();
					else if(boolPriority==false)
						Toast.makeText(DistributedTaskActivity.this,"请填写优先级", Toast.LENGTH_SHORT).show();
				}
				}
				break;
			case R.id.relatedProjects_layout:
				Intent intent = new Intent(DistributedTaskActivity.this, RelatedProjectsActivity.class);
				startActivity(intent);
				break;
			default:break;	
			}
		}}
	/**
	 * Callbacks send codes here so the screen is changed on the main thread: 2 means success, 3
	 * means members loaded, 4 means a failed request, and 5 offers to fetch the members again.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 2:
				// The loading dialog stays up for 2 seconds before navigating. A back press in
				// that time can call finish() a second time.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						if(createType==1){
							jumpInterface();
						}else if(createType == 2||createType==3){
							otherJumpInterface();
						}else if(createType==4||createType==5){
							// Modes 4 and 5 return to their caller with MyTaskActivity.RESULTCODE
							// so it can react, instead of opening a detail screen.
							setResult(MyTaskActivity.RESULTCODE);
							finish();
						}
					}
				}, 2000);
				break;
			case 3:
				// Mode 1 fills in the task fields from the Intent only after the member list
				// arrives. These setText calls also trigger the watchers, which read both boxes.
				if(createType == 1){
				String hours = workHour;
				priorityEdit.setText(priority);
				workHourEdit.setText(hours);
				taskNameEdit.setText(taskName);
				taskContentEdit.setText(taskContent);
				}
				list.clear();
				// The list is rebuilt from the arrays on each load, so a reload from message 5
				// replaces the rows and does not add to them.
				for(int i=0;i<userName.length;i++){
					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("userId", userId[i]);
					map.put("userName", userName[i]);
					list.add(map);
				}
				// userId is bound to the row's id TextView, which is what the item click reads
				// back into performerIdText.
				adapter =new SimpleAdapter(DistributedTaskActivity.this, list, R.layout.myspinner_dropdown_item,
						new String[]{"userId","userName"},
						new int[]{R.id.myspinner_dropdown_txt_id,R.id.myspinner_dropdown_txt});
				listView.setAdapter(adapter);
				break;
			case 4:
				dismissDialog();
				View.OnClickListener ensureListener=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialog.dismiss();
					}
				};
				// A new EnsureDialog is made each time and kept in ensureDialog so its button
				// listener can dismiss it.
				ensureDialog=new EnsureDialog(DistributedTaskActivity.this,"网络拥堵，请稍候重试","我知道了",ensureListener);
				ensureDialog.show();
				break;
			case 5:
				View.OnClickListener ensureListener1=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button fetches the members again, and a successful reply sends
						// message 3, which rebuilds the list.
						getJSONByVolley();
						ensureDialog.dismiss();
					}
				};
				ensureDialog=new EnsureDialog(DistributedTaskActivity.this,"网速过慢或无网络","刷新",ensureListener1);
				ensureDialog.show();
				break;
			default:break;
			}
		}
	};
	private long firstTime = 0;
	//接收关联项目广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The sender gives the project's id, name and priority. The projectId replaces the one
			// from the Intent and is sent by buildTaskByVolley.
			if(intent.getAction().equals("broadcast_RelatedProjects")){
				projectId = intent.getStringExtra("projectId");
				priority = intent.getStringExtra("priority");
				// With no priority extra, the priority defaults to "1". Setting the box's text
				// also fires its watcher, which reads it back into priority.
				if(priority==null){
					priority = "1";
				}
				relatedProjects.setText(intent.getStringExtra("projectName"));
				priorityEdit.setText(priority);
			}
		}
	};
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("broadcast_RelatedProjects");
		// From API level 33, a runtime receiver must be registered as exported or not exported.
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}
	@Override
	public void finish() {
		// finish() can come twice, as when back is pressed during message 2's delay; the receiver
		// is unregistered only the first time.
		if(!isFinishing()){
			super.finish();
			unregisterReceiver(mBroadcastReceiver);
		}
	}
}
