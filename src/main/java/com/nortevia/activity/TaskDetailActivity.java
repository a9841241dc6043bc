/*
 * Shows one task's details and its comment list, and lets the current user act on the task.
 * getJSONByVolley posts the taskId, then parses the response into shared fields. Those fields
 * include the status label and taskOperate, the one action the user may take. It then sends
 * message 1 so the handler fills the list header and the adapter. A tap on the operate area
 * follows taskOperate: completing or grading sends a request whose reply rebuilds the comments and
 * sends message 2 or 3, and dispatching opens another screen. A comment attachment arrives as
 * message 5; it is downloaded on a daemon thread unless already on disk, and message 6 then opens
 * it with an external viewer.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.adapter.TaskCommentAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.entity.TaskComment;
import com.nortevia.entity.TextFile;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.HttpDownLoad;
import com.nortevia.utils.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 任务详情
 */
public class TaskDetailActivity extends BaseActivity{
	private TextView taskNameTextView;        
	private TextView startTimeTextView;  
	private TextView endTimeTextView;   
	private TextView executorTextView;	 
	private TextView taskContentTextView;
	private TextView operateTextView;
	private LinearLayout backLinearLayout;
	/**
	 * Labels for server status "0", "1" and "2" by index; the pending label also serves as the
	 * marker for "not yet dispatched" in later checks.
	 */
	private String[] taskStatusList ={"(未派发)", "(进行中)", "(完成)"};
	private Button bn_refresh;
	private RequestQueue requestQueue;
	private Bitmap defaultBitmap;
	private ListView cListView;
	private TaskCommentAdapter taskCommentAdapter;
	/**
	 * Replaced by a fresh list on every successful detail, complete or grade response; null until
	 * the first detail response has been parsed.
	 */
	private List<TaskComment> TaskCommentList;
	private String start_time;
	private String end_time;
	private String executorId;              //任务负责人的id
	private String userId;                  //当前用户的id
	private String projectPrincipal;        //当前任务所在项目的负责人
	/**
	 * Null when the screen was opened without a project, which makes jumpInterface return to the
	 * personal task list instead of the project screen.
	 */
	private String projectId = null;
	private String taskId;                  //当前任务id
	/**
	 * Null means the operate area does nothing; otherwise holds "派发", "完成" or "评价", chosen while
	 * parsing the task and changed again by messages 2 and 3.
	 */
	private String taskOperate=null;        //任务的各种操作
	private String taskStatus;              //任务状态
	private String executor;                //任务负责人
	/**
	 * Holds the server's grade string ("1", "2" or the literal "null"); a grading dialog button
	 * overwrites it before GradeTaskByVolley sends it.
	 */
	private String grade;                   //完成后评分
	private String taskContent;             //任务内容
	/**
	 * Task content without the "内容: " display prefix, handed to the dispatch screen.
	 */
	private String sendTaskContent;         //发送任务内容
	private String workHour;                //工时
	private String priority;                //优先级
	private String taskName;                //任务名称
	/**
	 * Performer's user id, appended to the avatar download URL when the header is filled.
	 */
	private String taskPrincipal;           //任务负责人id
	private EnsureDialog ensureDialog;
	private EnsureDialog moreEnsureDialog;
	private View headerView;
	private ImageView imageView;
	private LinearLayout loadLayout;
	private LinearLayout failLayout;
	/**
	 * The three file fields are written by message 5 and then read by the download threads and by
	 * message 6, so they must be set before a download thread starts.
	 */
	private String textFileName = null;
	private String textFileId;
	private String fileType;
	
	/**
	 * Message codes: 1 detail loaded, 2 task completed, 3 task graded, 4 load failed, 5 attachment
	 * tapped, 6 file ready to open, 7 download failed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadLayout.setVisibility(View.GONE);
				headerView.setVisibility(View.VISIBLE);
				// Only the project lead viewing an undispatched task gets the "派发" action, and
				// such a task has no performer, so the default avatar and dashes stand in for the
				// dates.
				if(taskOperate!=null&&taskOperate.equals("派发")){
					imageView.setImageBitmap(defaultBitmap);
					taskNameTextView.setText(taskName+"  "+taskStatus);
					startTimeTextView.setText("-");
					endTimeTextView.setText("-");
					operateTextView.setText(taskOperate);
					taskContentTextView.setText(taskContent);
				}else{
					ImageLoader.getInstance().displayImage(UrlAddress.download_userImg+taskPrincipal, imageView, null,null);
					taskNameTextView.setText(taskName+"  "+taskStatus);
					startTimeTextView.setText(start_time);
					endTimeTextView.setText(end_time);
					executorTextView.setText(executor);
					if(!taskContent.equals("null")){
						taskContentTextView.setText(taskContent);
					}else{
						taskContentTextView.setVisibility(View.GONE);
					}
					if(taskOperate!=null){
						operateTextView.setText(taskOperate);
					}
				}
				if (TaskCommentList != null) {
					// The handler is passed to the adapter so that tapping an attachment in a row
					// can send message 5 back here.
					taskCommentAdapter = new TaskCommentAdapter(TaskDetailActivity.this, TaskCommentList,handler);
					cListView.setAdapter(taskCommentAdapter);
				}
				break;
				
				//完成任务之后的界面
			case 2:
				// Only the project lead may grade a finished task, so the lead's action becomes
				// "评价" and everyone else loses the action.
				if(userId.equals(projectPrincipal)){
					operateTextView.setText("评价");
					taskOperate = "评价";
				}else{
					operateTextView.setText(null);
					taskOperate=null;
				}
				taskNameTextView.setText(taskName+"  (完成)");
				// TaskCommentList was already replaced by the completion response before this
				// message was sent, so the new adapter shows the comments the server returned.
				taskCommentAdapter = new TaskCommentAdapter(TaskDetailActivity.this, TaskCommentList,handler);
				cListView.setAdapter(taskCommentAdapter);
				break;
			case 3:
				taskOperate=null;
				// grade was set by the dialog button that started the request: "1" gives the
				// good-review label and "2" the bad one.
				if(grade.equals("1")){
					operateTextView.setText(null);
					taskNameTextView.setText(taskName+"  (好评)");
				}
				if(grade.equals("2")){
					operateTextView.setText(null);
					taskNameTextView.setText(taskName+"  (差评)");
				}
				taskCommentAdapter = new TaskCommentAdapter(TaskDetailActivity.this, TaskCommentList,handler);
				cListView.setAdapter(taskCommentAdapter);
				break;
				
			case 4:
				failLayout.setVisibility(View.VISIBLE);
				loadLayout.setVisibility(View.GONE);
				break;
				
			case 5://下载文件
				// The bundle from the adapter carries the keys "textFileId" and "textFileName".
				Bundle bundle=msg.getData();
				textFileId=bundle.getString("textFileId");
				// Only the last path segment is kept as the local file name, and the extension
				// keeps its dot: "a/plan.v2.docx" becomes "plan.v2.docx", lastIndexOf gives 7, and
				// fileType is ".docx". A name with no dot gives "", which matches neither branch
				// below, so nothing happens.
				textFileName=new File(bundle.getString("textFileName")).getName();
				int dotIndex=textFileName.lastIndexOf(".");
				fileType=dotIndex>=0?textFileName.substring(dotIndex, textFileName.length()):"";
				if(fileType.equals(".txt")){
					showDialog("正在获取文件资源，请稍候..");
					// An already downloaded file skips the network and goes straight to opening.
					if(HttpDownLoad.isFileExist(textFileName)){
						handler.sendEmptyMessage(6);
					}else{
						Thread textThread=new TxtFileThread();
						// Marked daemon so the download thread does not keep the process alive on
						// its own.
						textThread.setDaemon(true);
						textThread.start();
					}	
				}else if(fileType.equals(".doc")||fileType.equals(".docx")||fileType.equals(".xls")||fileType.equals(".pdf")){
					showDialog("正在获取文件资源，请稍候..");
					if(HttpDownLoad.isFileExist(textFileName)){
						handler.sendEmptyMessage(6);
					}else{
						Thread docxThread=new FileThread();
						docxThread.setDaemon(true);
						docxThread.start();
					}
				}
				break;
				
			case 6:
				dismissDialog();
				Intent wordIntent=new Intent();
				wordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				wordIntent.setAction(android.content.Intent.ACTION_VIEW);
				// Rebuilt from HttpDownLoad's root path and the same file name that was checked
				// and downloaded, and its MIME type is looked up from that file.
				File file = new File(new HttpDownLoad().getRootPath()+"/"+textFileName); 
				String type = MimeType.getMIMEType(file);
				Log.i("type-->", type);
				wordIntent.setDataAndType(Uri.fromFile(file), type);
				// startActivity throws when no installed app handles the type; the catch turns
				// that into a toast instead of a crash.
				try{
				   startActivity(wordIntent);
				}
				catch (Exception e){
				   Toast.makeText(TaskDetailActivity.this,"无应用可打开此文件", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 7:
				// Sent by either download thread when the download does not succeed; it closes the
				// progress dialog opened by message 5.
				dismissDialog();
				Toast.makeText(TaskDetailActivity.this, "连接服务器超时，下载失败!", Toast.LENGTH_SHORT).show();
				break;
	
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before init, because init ends by calling getJSONByVolley, which adds to this
		// queue.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.taskcomments);
		init();
	}

	private void init() {
		failLayout=(LinearLayout)findViewById(R.id.view_load_fail);
		loadLayout=(LinearLayout)findViewById(R.id.view_loading);
		// The refresh button sits inside the failure layout, which message 4 makes visible.
		bn_refresh=(Button)failLayout.findViewById(R.id.bn_refresh);
		bn_refresh.setOnClickListener(new onClick());
		
		TextView titleText = (TextView) findViewById(R.id.head_title);
		titleText.setText("任务详细");
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(new onClick());
		
		// The current user id is compared against the project lead and the performer to decide
		// which action is offered.
		userId=application.getCurrentUserId();//当前用户的id
		taskId = getIntent().getStringExtra("taskId");
		projectId=getIntent().getStringExtra("projectId");

		//长列表
		cListView = (ListView) findViewById(R.id.content_list);
		//长列表头部
		LayoutInflater lif= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated against the list without attaching, then added as a header so the task details
		// scroll together with the comments.
		headerView=lif.inflate(R.layout.taskdetail, cListView, false);
		//加入头部
		cListView.addHeaderView(headerView);
		taskNameTextView = (TextView) headerView.findViewById(R.id.task_name);
		startTimeTextView = (TextView) headerView.findViewById(R.id.start_time);
		endTimeTextView = (TextView) headerView.findViewById(R.id.end_time);
		executorTextView = (TextView) headerView.findViewById(R.id.executor);
		taskContentTextView = (TextView) headerView.findViewById(R.id.task_content);

		// The operate views come from the activity layout rather than the header, so they stay in
		// place while the list scrolls.
		operateTextView = (TextView) findViewById(R.id.operate_textView);
		LinearLayout operateLayout = (LinearLayout)findViewById(R.id.operate_layout);
		operateLayout.setOnClickListener(new onClick());
		
		imageView = (ImageView)headerView.findViewById(R.id.task_principal_img);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_user_img);

		RelativeLayout commentImageView = (RelativeLayout) headerView.findViewById(R.id.comment);
		commentImageView.setOnClickListener(new onClick());
		
		// The first load; the loading layout stays up until message 1 or 4 arrives.
		getJSONByVolley();
	}

	/**
	 * 用JsonObjectRequest面向对象的方法去获取json数据
	 */
	private void getJSONByVolley(){
		
		// The request body is just the task id.
		Map<String,String> map=new HashMap<String, String>();
		map.put("taskId", taskId);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST,
				UrlAddress.task_comments,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (TaskDetailActivity.this != null) {
							try {
								// The top-level "userId" is the project lead's id, kept to gate
								// the dispatch and grade actions.
								projectPrincipal =response.getString("userId");
								taskName=response.getJSONObject("task").getString("taskName");
								taskStatus=response.getJSONObject("task").getString("taskStatus");
								grade=response.getJSONObject("task").getString("grade");
								workHour=response.getJSONObject("task").getString("taskWorkingHours");
								priority=response.getJSONObject("task").getString("priority");
								taskContent=response.getJSONObject("task").getString("taskContent");
                                // The raw content is kept before the display prefix is added.
                                sendTaskContent=taskContent;	
								
								// The server sends the text "null" for missing content: "fix bug"
								// becomes "内容: fix bug", while "null" becomes "内容: 无" with "无任务内容"
								// sent onward.
								if(taskContent.equals("null")){
									taskContent="内容: "+"无";
									sendTaskContent="无任务内容";
								}else
									taskContent="内容: "+taskContent;

								
								JSONArray jsonArray = response.getJSONArray("comments");
								
								if (jsonArray != null) {
									int spokesManSize = jsonArray.length();
								    // A new list each time, so a refresh does not append to
								    // comments from an earlier load.
								    TaskCommentList = new ArrayList<TaskComment>();
									for (int i = 0; i < spokesManSize; i++) {
										TaskComment taskComment = new TaskComment();
										JSONObject commentJson = (JSONObject) jsonArray.get(i);

										taskComment.setSpokesMan(commentJson
												.getJSONObject("commenterUser")
												.getString("username"));
										taskComment.setSpokesTime(commentJson.getString("commentTime").replace("T", " "));
										taskComment.setSpokesContent(commentJson.getString("content"));
										taskComment.setSpokesBitmap(commentJson.getJSONObject("commenterUser").getString("userId"));
										
										JSONArray fileArray=commentJson.getJSONArray("commentFiles");
										// A comment without attachments leaves both of its file
										// lists unset on the TaskComment.
										if(fileArray.length()>0){
											List<String> commentFileList=new ArrayList<String>();
											List<TextFile> textFileList=new ArrayList<TextFile>();
											for(int k=0;k<fileArray.length();k++){
												JSONObject fileJson=(JSONObject) fileArray.get(k);
												String mimeType=fileJson.getString("mimeType");
												// Attachments are sorted by the part before the
												// slash: "image/png" adds the id to the image list,
												// "application/pdf" or "text/plain" adds a TextFile,
												// and any other type such as "video/mp4" is dropped.
												String spiltStr=mimeType.split("/")[0].toString();
												if(spiltStr.equals("image")){
													commentFileList.add(fileJson.getString("id"));
												}else if(spiltStr.equals("application")||spiltStr.equals("text")){
													TextFile textFile=new TextFile();
													textFile.setTextFileId(fileJson.getString("id"));
													Log.i("fileId--", fileJson.getString("id"));
													textFile.setTextFileName(fileJson.getString("fileName"));
													textFileList.add(textFile);
												}
											}
											taskComment.setCommentFiles(commentFileList);
											taskComment.setTextFiles(textFileList);
										}
										TaskCommentList.add(taskComment);
									}
								}
								
								//任务状态
								if (taskStatus.equals("0")) {
									taskStatus = taskStatusList[0];
									if(userId.equals(projectPrincipal))//判断当前用户是否是该项目的负责人
										taskOperate = "派发";
								}
								
								// Status "0" was already replaced by the pending label, so this
								// block runs for every other status and is the only place the
								// performer object is read.
								if(!taskStatus.equals(taskStatusList[0])){//判断任务是否是没有被派发
									
									executorId = response.getJSONObject("task").getJSONObject("performer").getString("userId");
									
									// The checks use the raw status string and overwrite it: "1"
									// becomes "(进行中)" and the user gets "完成" if they are the
									// performer, and after that the "2" check no longer matches.
									if (taskStatus.equals("1")) {
										taskStatus=taskStatusList[1];
										if(userId.equals(executorId))//判断当前任务负责人和用户的是否一致id
											taskOperate = "完成";
									}
									
									//任务状态为2（完成）时的一些判断
									if (taskStatus.equals("2")) {
										
										// For "2", an existing grade shows "(好评)" or "(差评)" with
										// no action; grade "null" shows "(完成)", and only the
										// project lead gets "评价".
										if(!grade.equals("null")){
											if(grade.equals("1")){
												taskStatus = "(好评)";	
											}
											if(grade.equals("2")){
												taskStatus = "(差评)";	
											}
										}else{
											
											taskStatus = taskStatusList[2];
											if(userId.equals(projectPrincipal)){//判断当前用户是否是该项目的负责人
												taskOperate = "评价";
											}
										}
									}
									executor = response.getJSONObject("task").getJSONObject("performer").getString("username");
									// Dates keep only the part before "T", so a value like
									// "<date>T<time>" shows just the date.
									start_time=response.getJSONObject("task").getString("taskExpectedStartDate").split("T")[0];
									end_time=response.getJSONObject("task").getString("taskExpectedEndDate").split("T")[0];
									taskPrincipal=response.getJSONObject("task").getJSONObject("performer").getString("userId");
								}
								// Reached only if every field above parsed; any missing key throws
								// JSONException, and the catch sends message 4 instead.
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
							// If the error carries no network response, reading its status code
							// throws, and the catch still sends message 4.
							int statusCode=error.networkResponse.statusCode;
							Log.w("statusCode", statusCode+"");
							// A 419 status is handed to Catch419 and the activity finishes;
							// message 4 is still sent afterwards.
							if(statusCode==419){
								Catch419.catch419(TaskDetailActivity.this);
								finish();
							}
							handler.sendEmptyMessage(4);
						}catch (Exception e) {
							handler.sendEmptyMessage(4);
						}
					}
		}, map);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 完成任务
	 */
	private void completeTaskByVolley(){
		// Completion only needs the task id; the reply carries the updated comment list and a
		// "result" flag.
		Map<String,String> map=new HashMap<String, String>();
		map.put("taskId", taskId);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST,
				UrlAddress.complete_task,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (TaskDetailActivity.this != null) {
							try {
								JSONArray jsonArray = response.getJSONArray("comments");
								if (jsonArray != null) {
									int spokesManSize = jsonArray.length();
								    TaskCommentList = new ArrayList<TaskComment>();
									for (int i = 0; i < spokesManSize; i++) {
										TaskComment taskComment = new TaskComment();
										JSONObject commentJson = (JSONObject) jsonArray.get(i);

										taskComment.setSpokesMan(commentJson
												.getJSONObject("commenterUser")
												.getString("username"));
										taskComment.setSpokesTime(commentJson.getString("commentTime").replace("T", " "));
										taskComment.setSpokesContent(commentJson.getString("content"));
										taskComment.setSpokesBitmap(commentJson.getJSONObject("commenterUser").getString("userId"));
										
										JSONArray fileArray=commentJson.getJSONArray("commentFiles");
										if(fileArray.length()>0){
											List<String> commentFileList=new ArrayList<String>();
											List<TextFile> textFileList=new ArrayList<TextFile>();
											for(int k=0;k<fileArray.length();k++){
												JSONObject fileJson=(JSONObject) fileArray.get(k);
												String spiltStr=fileJson.getString("mimeType").split("/")[0];
												if(spiltStr.equals("image")){
													commentFileList.add(fileJson.getString("id"));
												}else if(spiltStr.equals("application")||spiltStr.equals("text")){
													TextFile textFile=new TextFile();
													textFile.setTextFileId(fileJson.getString("id"));
													textFile.setTextFileName(fileJson.getString("fileName"));
													textFileList.add(textFile);
												}
											}
											taskComment.setCommentFiles(commentFileList);
											taskComment.setTextFiles(textFileList);
										}
										TaskCommentList.add(taskComment);
									}
								}
								// The action is cleared before the result is checked, so after a
								// false result the operate area does nothing until the detail is
								// loaded again.
								taskOperate=null;
								Boolean result=response.getBoolean("result");
								if(result){
									// Message 2 recomputes the action for the finished state and
									// shows the rebuilt comment list.
									handler.sendEmptyMessage(2);
								}else{
									Toast.makeText(TaskDetailActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A parse failure here is only logged, and the screen keeps its
								// previous state.
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
							int statusCode=error.networkResponse.statusCode;
							Log.w("statusCode", statusCode+"");
							if(statusCode==419){
								Catch419.catch419(TaskDetailActivity.this);
								finish();
							}
							// A 419 also finishes the activity, but the failure toast is shown
							// either way.
							Toast.makeText(TaskDetailActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}catch (Exception e) {
							Toast.makeText(TaskDetailActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
					}
				},map);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 评价任务
	 */
	private void GradeTaskByVolley(){
		// The dialog button sets grade to "1" or "2" before this runs, and that value is what gets
		// posted.
		Map<String,String> map=new HashMap<String, String>();
		map.put("taskId", taskId);
		map.put("grade",grade);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST,
				UrlAddress.grade_task,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (TaskDetailActivity.this != null) {
							try {
								JSONArray jsonArray = response.getJSONArray("comments");
								if (jsonArray != null) {
									int spokesManSize = jsonArray.length();
								    TaskCommentList = new ArrayList<TaskComment>();
									for (int i = 0; i < spokesManSize; i++) {
										TaskComment taskComment = new TaskComment();
										JSONObject commentJson = (JSONObject) jsonArray.get(i);

										taskComment.setSpokesMan(commentJson
												.getJSONObject("commenterUser")
												.getString("username"));
										taskComment.setSpokesTime(commentJson.getString("commentTime").replace("T", " "));
										taskComment.setSpokesContent(commentJson.getString("content"));
										taskComment.setSpokesBitmap(commentJson.getJSONObject("commenterUser").getString("userId"));
										
										JSONArray fileArray=commentJson.getJSONArray("commentFiles");
										if(fileArray.length()>0){
											List<String> commentFileList=new ArrayList<String>();
											List<TextFile> textFileList=new ArrayList<TextFile>();
											for(int k=0;k<fileArray.length();k++){
												JSONObject fileJson=(JSONObject) fileArray.get(k);
												String spiltStr=fileJson.getString("mimeType").split("/")[0];
												if(spiltStr.equals("image")){
													commentFileList.add(fileJson.getString("id"));
												}else if(spiltStr.equals("application")||spiltStr.equals("text")){
													TextFile textFile=new TextFile();
													textFile.setTextFileId(fileJson.getString("id"));
													textFile.setTextFileName(fileJson.getString("fileName"));
													textFileList.add(textFile);
												}
											}
											taskComment.setCommentFiles(commentFileList);
											taskComment.setTextFiles(textFileList);
										}
										TaskCommentList.add(taskComment);
									}
								}
								// Only a true result sends message 3; a false result leaves the
								// screen unchanged and shows no message.
								Boolean result=response.getBoolean("result");
								if(result){
									handler.sendEmptyMessage(3);
								}
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
							int statusCode=error.networkResponse.statusCode;
							Log.w("statusCode", statusCode+"");
							if(statusCode==419){
								Catch419.catch419(TaskDetailActivity.this);
								finish();
							}
							Toast.makeText(TaskDetailActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}catch (Exception e) {
							Toast.makeText(TaskDetailActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
					}
				},map);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * One listener class serves the back button, the operate area, the refresh button and the
	 * comment entry, and picks the behaviour by view id.
	 */
	private class onClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// 返回
			case R.id.back_button:
				jumpInterface();
				break;
				
			case R.id.operate_layout:
				// With no action allowed, taps on the operate area are ignored.
				if(taskOperate!=null){
					if (taskOperate.equals("完成")) {
						OnClickListener cancelClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								ensureDialog.dismiss();
							}
						};

						OnClickListener ensureClickListener = new OnClickListener(){

							@Override
							public void onClick(View v) {
								ensureDialog.dismiss();
								completeTaskByVolley();//完成任务
							}
						};

						// The dialog is kept in a field so the listeners above, which run later,
						// can dismiss it.
						ensureDialog = new EnsureDialog(TaskDetailActivity.this,"提示",
								"确定完成该任务？", "取消", "确定", cancelClickListener,
								ensureClickListener);
						ensureDialog.show();
					}
					if(taskOperate.equals("评价")){

						OnClickListener goodClickListener=new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(TaskDetailActivity.this, "选择了好评", Toast.LENGTH_SHORT).show();
								moreEnsureDialog.dismiss();
								// grade is set before the request so that both the posted value
								// and the later message 3 see the same choice.
								grade="1";
								GradeTaskByVolley();
							}
						};

						OnClickListener badClickListener=new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(TaskDetailActivity.this, "选择了差评", Toast.LENGTH_SHORT).show();
								moreEnsureDialog.dismiss();
								grade="2";
								GradeTaskByVolley();
							}
						};
						OnClickListener cancelClickListener=new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(TaskDetailActivity.this, "选择了取消", Toast.LENGTH_SHORT).show();
								moreEnsureDialog.dismiss();
							}
						};
						// The three listeners are passed in the same order as the labels "取消",
						// "差评" and "好评".
						moreEnsureDialog=new EnsureDialog(TaskDetailActivity.this,"提示","请对该任务进行评价", "取消", "差评", "好评", cancelClickListener, badClickListener, goodClickListener);
						moreEnsureDialog.show();
					}
					if(taskOperate.equals("派发")){//跳到分配任务界面
						// The dispatch screen receives the task's fields, including the unprefixed
						// content, and this screen closes.
						intent = new Intent(TaskDetailActivity.this,DistributedTaskActivity.class);
						intent.putExtra("taskId", taskId);
						intent.putExtra("projectId", projectId);
						intent.putExtra("taskName", taskName);
						intent.putExtra("workHour", workHour);
						intent.putExtra("priority", priority);
						intent.putExtra("taskContent", sendTaskContent);
						startActivity(intent);
						finish();
					}	
				}
				break;
				
			case R.id.bn_refresh:
				// Swaps the failure view for the loading view and repeats the detail request.
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
				break;
			
			case R.id.comment:
				// Opens the comment editor with the same project and task ids, then closes this
				// screen.
				intent = new Intent(TaskDetailActivity.this,WriteCommentActivity.class);
				intent.putExtra("projectId",projectId);
				intent.putExtra("taskId", taskId);         
				startActivity(intent);
				finish();
				break;
			}
		}
	}
	
	/**
	 * 监听返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key takes the same path as the on-screen back button, so jumpInterface chooses
		// where to return.
		case KeyEvent.KEYCODE_BACK:
			jumpInterface();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 返回到对应的界面
	 */
	private void jumpInterface() {
		Intent intent = new Intent();
		// Without a projectId the screen returns to the personal task list; with one it returns to
		// the project screen and passes both ids.
		if(projectId==null){
			intent.setClass(TaskDetailActivity.this, MyTaskActivity.class);
		}else{
			intent.setClass(TaskDetailActivity.this, ProjectDetailAndMemberActivity.class);
			intent.putExtra("taskId", taskId);
			intent.putExtra("projectId", projectId);
		}
		// The project lead id is passed in both cases; it is null if no detail response has been
		// parsed.
		intent.putExtra("principalId",projectPrincipal);
		startActivity(intent);
		TaskDetailActivity.this.finish();
	}

	@Override  
    protected void onStop() {  
        super.onStop();  
        // Volley's cancelAll with a tag cancels the queued requests whose tag equals this
        // activity.
        requestQueue.cancelAll(this);  
    } 
	
	/**
	 * 下载文件
	 */
	private class FileThread extends Thread {
		@Override
		public void run() {
			// Prepares a Looper for this thread so that code running on it can create a Handler.
			Looper.prepare();
			HttpDownLoad httpDownLoad=new HttpDownLoad();
			String downloadWordUrl=UrlAddress.download_textFile+textFileId;
			// A return value of 1 from downloadWord means success and sends message 6; any other
			// value sends message 7.
			if(httpDownLoad.downloadWord(downloadWordUrl, textFileName)==1)
			{
				handler.sendEmptyMessage(6);
			}else{
				handler.sendEmptyMessage(7);
			}
			Looper.loop();
			super.run();
		}
	}
	
	private class TxtFileThread extends Thread{
		@Override
		public void run() {
			Looper.prepare();
			HttpDownLoad httpDownLoad=new HttpDownLoad();
			//判断文件是否存在
			httpDownLoad.RootFileIsExist(textFileName);
			// The text download reports success with a non-null result, which sends message 6; a
			// null result sends message 7.
			String result=httpDownLoad.download(UrlAddress.download_textFile+textFileId, textFileName);
			if(result!=null){
				handler.sendEmptyMessage(6);
			}else{
				handler.sendEmptyMessage(7);
			}
			Looper.loop();
			super.run();
		}
	}
	
}
