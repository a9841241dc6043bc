/*
 * Shows the user's tasks from the server, split into unfinished and finished lists that a dropdown
 * switches between, and lets a swipe mark an unfinished row complete. Volley callbacks do not
 * touch views; they post numbered messages to handler, and handleMessage updates the loading,
 * failure and empty layouts and the adapter. taskList is the one list the adapter shows, while
 * myTaskList and myCompleteTaskList are rebuilt on each non-empty load and switching copies one of
 * them into taskList. A draggable create button opens a dialog that starts task creation, after
 * which the list reloads.
 */
package com.nortevia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.adapter.MyTaskAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.entity.ProjectTask;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.ListViewonSingleTapUpListenner;
import com.nortevia.utils.OnDeleteListioner;
import com.nortevia.utils.StringUtil;
import com.nortevia.utils.TaskActionSheet;
import com.nortevia.view.DelSlideListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 我的任务页面
 */
public class MyTaskActivity extends BaseActivity implements Handler.Callback, 
									 OnDeleteListioner,ListViewonSingleTapUpListenner,TaskActionSheet.OnActionSheetSelected {
	/**
	 * Backing list handed to myTaskAdapter; it is cleared and refilled in place so
	 * notifyDataSetChanged sees the new contents.
	 */
	private List<ProjectTask> taskList = new ArrayList<ProjectTask>();
	/**
	 * Stays null until a load returns at least one task; OnClick checks for that null to show the
	 * empty view.
	 */
	private List<ProjectTask> myTaskList;
	private List<ProjectTask> myCompleteTaskList;
	
	/**
	 * Scratch values from the JSON entry being parsed; only read inside the parsing loop.
	 */
	private String taskStatus;
	private String endTime;
	
	private RequestQueue requestQueue;
	private Handler handler = new Handler(this);
	//创建任务
	private Dialog dialog;
	private LinearLayout createLayout;
	private RelativeLayout createTaskByMyself;
	private RelativeLayout distributeTask;
	
	/**
	 * Request code for both creation launches; onActivityResult matches it to reload.
	 */
	public static int RESULTCODE = 2;
	
	private LinearLayout backLinearLayout;//返回按钮
	private TextView textView;//标题栏
	private Button bn_refresh;
	private Button btn_createTask;
	private LinearLayout failLayout;
	private LinearLayout loadLayout;
	private LinearLayout noContentLayout;
	private DelSlideListView listView;//listview
	private MyTaskAdapter myTaskAdapter;
	
	/**
	 * Last raw touch coordinates of the drag; each move applies the difference since the previous
	 * event.
	 */
	int lastX, lastY;
	/**
	 * Drag bounds in pixels; init sets the height 50 below the display height.
	 */
	int screenWidth,screenHeight;
	/**
	 * True while the unfinished list is shown; isCandelete returns it, so swipe-to-complete is
	 * refused on the finished list.
	 */
	private boolean iscanComplete = true;
	
	private LinearLayout datacenterClasslayout;
	private TextView classname;
	private PopupWindow popupWindow;
	private LinearLayout operateLayout;
	private TextView unfinishedText,finishedText;
	private View headView;
	/**
	 * Position in taskList of the row swiped for completion, kept from onDelete until the action
	 * sheet answers.
	 */
	private int delId;
	/**
	 * Id of the task being completed, read by CompleteTaskByVolley to build its query.
	 */
	private String taskId;
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==1){
			loadLayout.setVisibility(LinearLayout.GONE);
			taskList.clear();
			taskList.addAll(myTaskList);
			// A new adapter is built on each load, and the unfinished tasks are always what a load
			// shows first; switching lists later only notifies this adapter.
			myTaskAdapter = new MyTaskAdapter(MyTaskActivity.this, taskList);
			listView.setAdapter(myTaskAdapter);
			myTaskAdapter.setOnDeleteListioner(this);
			if(taskList.size()>0){
				listView.setVisibility(View.VISIBLE);
			}else{
				// A reply can hold only finished tasks, e.g. three entries all with status "2",
				// leaving this list empty, so message 2 shows the empty layout.
				handler.sendEmptyMessage(2);
			}
		}
		
		if (msg.what == 2) {
			loadLayout.setVisibility(LinearLayout.GONE);
			noContentLayout.setVisibility(LinearLayout.VISIBLE);
		}

		if (msg.what == 3) {
			loadLayout.setVisibility(LinearLayout.GONE);
			failLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		if (msg.what == 4) {
			// Success only logs, because onClick already moved the row to the finished list before
			// sending the request.
			Log.d("MyTaskActivity","MyTaskActivity");
		}
		
		// The server did not complete the task: say so and show its lists again.
		if (msg.what == 5) {
			Toast.makeText(MyTaskActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
			getJSONByVolley();
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before init, which sends the first list request through this queue.
		requestQueue = Volley.newRequestQueue(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytask);
		init();
		//创建任务方式popupwindow
		CreateWaysDialog();
		
	}
	
	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels -  50;
		
		textView = (TextView) findViewById(R.id.head_title);
		textView.setText("我的任务");
		headView = findViewById(R.id.mytask_head);
		// Dropdown content for choosing unfinished or finished; its two labels are renamed here
		// for that use.
		operateLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popupwindow, null);
		unfinishedText = (TextView) operateLayout.findViewById(R.id.project_complete);
		finishedText = (TextView) operateLayout.findViewById(R.id.project_delete);
		unfinishedText.setText("未完成");
		finishedText.setText("已完成");
		failLayout = (LinearLayout) findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		btn_createTask = (Button) findViewById(R.id.btn_createTask);
		bn_refresh = (Button) failLayout.findViewById(R.id.bn_refresh);
		noContentLayout = (LinearLayout) findViewById(R.id.noContentLayout);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		
		// Tags 1 and 2 select the unfinished and finished lists in OnClick.
		unfinishedText.setOnClickListener(new OnClick(1));
		finishedText.setOnClickListener(new OnClick(2));
		backLinearLayout.setOnClickListener(new onClickAno()); // 返回按钮点击事件
		btn_createTask.setOnClickListener(new onClickAno());
		bn_refresh.setOnClickListener(new onClickAno());
		
		// The touch listener only moves the button and returns false, so the click listener still
		// fires.
		btn_createTask.setOnTouchListener(new OnTouch());
		
		listView = (DelSlideListView) findViewById(R.id.myTaskList);
		listView.setDeleteListioner(this);
		listView.setSingleTapUpListenner(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The task id is read from the row's task_id text view rather than from taskList.
				TextView textView = (TextView) view.findViewById(R.id.task_id);
				String taskId = textView.getText().toString().trim();
				Intent intent = new Intent(MyTaskActivity.this, TaskDetailActivity.class);
				intent.putExtra("taskId", taskId);
				startActivity(intent);
				MyTaskActivity.this.finish();
			} 
		});
		
		datacenterClasslayout = (LinearLayout) findViewById(R.id.datacenter_classlayout);
		datacenterClasslayout.setVisibility(View.VISIBLE);
		
		classname = (TextView) datacenterClasslayout.findViewById(R.id.datacenter_classname);
		classname.setText("未完成");
		datacenterClasslayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showMenu();;
			}
		});
		getJSONByVolley();

	}
	
	/**
	 * Builds a new popup on each call, one quarter of the screen wide and offset three quarters
	 * across, so it sits at the right edge below the header; e.g. a width of 1080 gives 270 wide
	 * at x 810.
	 */
	public void showMenu(){
		popupWindow = new PopupWindow();
		popupWindow.setWidth(screenWidth/4);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so touches outside can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(operateLayout);
		popupWindow.showAsDropDown(headView, screenWidth/4*3, 0);
	}
	
	@SuppressWarnings("deprecation")
	private void ShowCreateWaysDialog() {
		dialog.setContentView(createLayout);
		Window window = dialog.getWindow();
		WindowManager windowManage = MyTaskActivity.this.getWindowManager();
		Display display = windowManage.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		Point screenSize = new Point();
		display.getSize(screenSize);
		lp.width = (int) (screenSize.x * 0.8);
		window.setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * Builds the creation dialog once; both its rows are handled by onClickAno.
	 */
	private void CreateWaysDialog(){
		createLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.createways_layout, null);
		createTaskByMyself = (RelativeLayout) createLayout.findViewById(R.id.createTaskBySelf);
		distributeTask = (RelativeLayout) createLayout.findViewById(R.id.distributeTask);
		createTaskByMyself.setOnClickListener(new onClickAno());
		distributeTask.setOnClickListener(new onClickAno());
		dialog = new Dialog(this, R.style.ActionSheet);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 接收从创建任务页面返回的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==RESULTCODE){
			noContentLayout.setVisibility(View.GONE);
			getJSONByVolley();
		}
	}
	
	/**
	 * Tasks with status "2" go to the finished list with timeOut false; any other status goes to
	 * the unfinished list with timeOut from StringUtil.compareTime on the end time, T replaced by
	 * a space. E.g. statuses "2", "1", "0" give one finished, two unfinished, then message 1.
	 */
	private void getJSONByVolley() { 
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.GET, UrlAddress.myTaskList,
		        new Response.Listener<JSONObject>(){
					public void onResponse(JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("taskList");
							if(array.length() > 0){
								// Both lists are replaced only for a non-empty reply; an empty one
								// leaves the earlier lists in place.
								myTaskList = new ArrayList<ProjectTask>();
								myCompleteTaskList = new ArrayList<ProjectTask>();
								for(int i=0;i<array.length();i++){
									JSONObject j = (JSONObject) array.get(i);
									ProjectTask projectTask = new ProjectTask();
									projectTask.setTaskId(j.getString("taskId"));
									projectTask.setTaskName(j.getString("taskName"));
									taskStatus = j.getString("taskStatus");
									projectTask.setTaskStatus(taskStatus);
									projectTask.setPlan_start_time(j.getString("taskExpectedStartDate"));
									endTime = j.getString("taskExpectedEndDate");
									projectTask.setPlan_end_time(endTime);
									if(taskStatus.equals("2")){
										projectTask.setTimeOut(false);
										myCompleteTaskList.add(projectTask);
									}else{
										projectTask.setTimeOut(StringUtil.compareTime(StringUtil.replaceTWithSpace(endTime), null));
										myTaskList.add(projectTask);
									}
								}
								handler.sendEmptyMessage(1);
								
							}else{
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}},new Response.ErrorListener(){
						public void onErrorResponse(VolleyError error) {
							try {
								// With no networkResponse this line throws, and the catch still
								// reports failure through message 3.
								int statusCode = error.networkResponse.statusCode;
								Log.w("statusCode", statusCode+"");
								// A 419 goes to Catch419 and closes the screen; message 3 is still
								// sent afterwards.
								if(statusCode==419){
									Catch419.catch419(MyTaskActivity.this);
									MyTaskActivity.this.finish();
								}
								handler.sendEmptyMessage(3);
							} catch (Exception e) {
								handler.sendEmptyMessage(3);
							}
								
						}
		}, null);

		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Sends completion for taskId as a GET query parameter. A true result posts 4; false or an
	 * unparsable reply posts 5, which reloads the lists. Network errors only show a toast, and the
	 * row stays in the local finished list.
	 */
	private void CompleteTaskByVolley() {
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.GET, UrlAddress.complete_task + "?taskId="+taskId,
		        new Response.Listener<JSONObject>(){
					public void onResponse(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							if(result){
								handler.sendEmptyMessage(4);
							}else{
								handler.sendEmptyMessage(5);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(5);
						}
					}},new Response.ErrorListener(){
						public void onErrorResponse(VolleyError error) {
							try {
								int statusCode = error.networkResponse.statusCode;
								Log.w("statusCode", statusCode+"");
								if(statusCode==419){
									Catch419.catch419(MyTaskActivity.this);
									MyTaskActivity.this.finish();
								}
								Toast.makeText(MyTaskActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(MyTaskActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
							}
								
						}
		}, null);

		requestQueue.add(jsonObjectRequest);
	}
	
	
	public void onSingleTapUp() {
		
	}

	/**
	 * Asked by the list before allowing a swipe action; the answer is the same for every position.
	 */
	public boolean isCandelete(int position) {

		return iscanComplete;
	}
	
	/**
	 * ID is later used as a position in taskList by onClick(int).
	 */
	public void onDelete(int ID) {
		delId = ID;
		TaskActionSheet.showSheet(this,this, "确定完成该任务？");
	}
	

	/**
	 * Action-sheet callback where button 1 completes the row at delId. The row moves locally
	 * first, added to myCompleteTaskList and removed from myTaskList and taskList, and only then
	 * is the server request sent.
	 */
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 1:
			ProjectTask projectTask = new ProjectTask();
			projectTask = taskList.get(delId);
			projectTask.setTimeOut(false);
			taskId = projectTask.getTaskId();
			myCompleteTaskList.add(projectTask);
			// Removing by object works because taskList holds the same references that were copied
			// from myTaskList.
			myTaskList.remove(projectTask);
			taskList.remove(delId);
			listView.deleteItem();
			myTaskAdapter.notifyDataSetChanged();
			CompleteTaskByVolley();
			break;
		default:
			break;
		}
	}

	public void onBack() {
		
	}

	/**
	 * i picks the list, 1 unfinished and 2 finished; any other value does nothing.
	 */
	public class OnClick implements View.OnClickListener{
		public int i;
		public OnClick(int i){
			this.i = i;
		}
		public void onClick(View v) {
			if(i==1){
				popupWindow.dismiss();
				classname.setText("未完成");
				if(myTaskList == null){
					noContentLayout.setVisibility(LinearLayout.VISIBLE);
				}else{
					noContentLayout.setVisibility(LinearLayout.GONE);
					taskList.clear();
					taskList.addAll(myTaskList);
					myTaskAdapter.notifyDataSetChanged();
					iscanComplete = true;
				}
			}
			
			if(i==2){
				popupWindow.dismiss();
				classname.setText("已完成");
				if(myCompleteTaskList == null){
					noContentLayout.setVisibility(LinearLayout.VISIBLE);
				}else{
					noContentLayout.setVisibility(LinearLayout.GONE);
					taskList.clear();
					taskList.addAll(myCompleteTaskList);
					myTaskAdapter.notifyDataSetChanged();
					iscanComplete = false;
				}
			}
			
		}
		
	}
	
	/**
	 * 更新数据，并转向工作中心页面
	 */
	private void jumpInterface() {
		Intent intent = new Intent();
		intent.setAction("workcenter_refresh");
		sendBroadcast(intent);//告诉工作中心更新数据
		finish();
	}
	
	/**
	 * 点击事件类
	 */
	private class onClickAno implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				jumpInterface();
				break;
			case R.id.btn_createTask:
				ShowCreateWaysDialog();
				break;
			case R.id.bn_refresh:
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			// Both creation rows open the same screen and differ only in createType; both use
			// RESULTCODE, so onActivityResult reloads afterwards.
			case R.id.createTaskBySelf:
				dialog.dismiss();
				Intent intent = new Intent(MyTaskActivity.this,DistributedTaskActivity.class);
				intent.putExtra("createType", 4);//表示创建任务
				startActivityForResult(intent, RESULTCODE);
				break;
			case R.id.distributeTask:
				dialog.dismiss();
				Intent createIntent = new Intent(MyTaskActivity.this,DistributedTaskActivity.class);
				createIntent.putExtra("createType", 5);//表示分配任务
				startActivityForResult(createIntent, RESULTCODE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The back key goes through jumpInterface so the work center is also told to refresh.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				jumpInterface();
				break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 设置浮动按钮移动事件
	 *
	 */
	private class OnTouch implements View.OnTouchListener{

		/**
		 * Moves the button by the finger's raw-coordinate delta, clamping each edge inside
		 * screenWidth by screenHeight while keeping its size. E.g. left 10 with dx -30 gives -20,
		 * clamped to 0, and right becomes the button width.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx =(int) event.getRawX() - lastX;
				int dy =(int) event.getRawY() - lastY;
				
				int left = v.getLeft() + dx;
				int top = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;
				
				if(left < 0){
					left = 0;
					right = left + v.getWidth();
				}
				
				if(right > screenWidth){
					right = screenWidth;
					left = right - v.getWidth();
				}
				if(top < 0){
					top = 0;
					bottom = top + v.getHeight();
				}
				
				if(bottom > screenHeight){
					bottom = screenHeight;
					top = bottom - v.getHeight();
				}
				v.layout(left, top, right, bottom);
				
				// Updated after each move so the next delta is measured from this event, not from
				// the first press.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				
				break;
			}
			return false;
		}
	}
	
	/**
	 * Also cancels queued requests tagged with this activity, so their callbacks are not delivered
	 * after the screen closes.
	 */
	public void finish(){
		super.finish();
		requestQueue.cancelAll(this);
	}
	
}
