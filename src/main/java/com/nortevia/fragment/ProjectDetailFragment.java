/*
 * Shows one project's header and task list, fetched with a Volley POST keyed by the projectId
 * intent extra, and offers completing or deleting the project and deleting tasks. Network
 * callbacks parse JSON into fields and ProjectTaskList, then post a what-code to handler (1
 * loaded, 2 completed, 3 deleted, 4 load failed, 5 server error text), which updates the views or
 * moves to MyProjectActivity. Task deletion takes two steps: the list's swipe calls onDelete,
 * which records the row in delId and opens an action sheet, and the sheet's onClick(1) removes the
 * row and sends the request. Fields filled by a load, such as principalId, projectStatus and
 * prioritys, are read later by the menu, the delete check and the create-task buttons.
 */
package com.nortevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.activity.DistributedTaskActivity;
import com.nortevia.activity.MyProjectActivity;
import com.nortevia.activity.R;
import com.nortevia.activity.TaskDetailActivity;
import com.nortevia.adapter.ProjectDetailAdapter;
import com.nortevia.base.BaseFragment;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.ProjectTask;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.ListViewonSingleTapUpListenner;
import com.nortevia.utils.OnDeleteListioner;
import com.nortevia.utils.StringUtil;
import com.nortevia.utils.TaskActionSheet;
import com.nortevia.utils.TaskActionSheet.OnActionSheetSelected;
import com.nortevia.view.DelSlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/***
 * 项目详细界面
 *
 */
public class ProjectDetailFragment extends BaseFragment implements
		OnDeleteListioner, ListViewonSingleTapUpListenner,OnActionSheetSelected {

	/**
	 * Inflated once and kept across view recreation; onCreateView detaches it from any old parent
	 * before returning it again.
	 */
	private View rootView;
	private TextView projectNameTextView, principalTextView, startTimeTextView,
			endTimeTextView, projectComplete, projectDelete;
	private Button buildTaskButton, selBuildTaskButton,bn_refresh;
	private LinearLayout layout, failLayout, loadLayout,
			buildTaskLayout, projectNeckLayout,operateLayout;
	private ImageView imageView;
	/**
	 * Project fields stay null until the detail request succeeds; taskStatus and taskId are filled
	 * from the row chosen for deletion.
	 */
	private String taskStatus, taskId, principalImageUrl, projectStatus,
			project_name, start_time, end_time, principalId, principal, projectId,
			currentUserId;
	private DelSlideListView listview;
	private ProjectDetailAdapter projectDetailAdapter;
	/**
	 * Rebuilt on each successful load; its positions match the list rows and the prioritys array.
	 */
	private List<ProjectTask> ProjectTaskList;
	private PopupWindow popupWindow;
	private Bitmap defaultBitmap;
	/**
	 * Row position from the last onDelete, read again when the action sheet confirms.
	 */
	private int delId;
	/**
	 * ensureDialog confirms complete or delete; ensureDialogAno shows the server's errorMsg after
	 * a refused completion.
	 */
	private EnsureDialog ensureDialog, ensureDialogAno;
	/**
	 * Each task's priority in response order, used to pick the priority for a new task.
	 */
	private int[] prioritys;
	/**
	 * One queue per fragment instance, created lazily and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	private QHApplication application;

	/**
	 * Builds the views and starts loading only on the first call; later calls reuse rootView but
	 * re-apply the header, because the header views belong to the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 获取RequestQueue（每个Fragment一个，onDestroy时停止）
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getActivity());

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.projectdetail, null);

			initView(rootView);

		}
		headInfo();
		// A reused view may still be attached to the previous container, and Android refuses to
		// add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Reads the current user and projectId, binds views and listeners, then sends the first detail
	 * request.
	 */
	private void initView(View view) {
		//获取当前用户的userId
		application = (QHApplication) getActivity().getApplication();
		currentUserId = application.getCurrentUserId();
		//获取传值取得ProjectId
		projectId = getActivity().getIntent().getStringExtra("projectId");
		headInfo();
		failLayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
		loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);
		bn_refresh=(Button) failLayout.findViewById(R.id.bn_refresh);
		// Retry swaps the failure view for the loading view and sends the same request again.
		bn_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				getJSONByVolley();
			}
		});
		buildTaskButton = (Button) view.findViewById(R.id.buildTask);
		selBuildTaskButton = (Button) view.findViewById(R.id.selBuildTask);
		// createType 2 or 3 is passed to DistributedTaskActivity unchanged so the two buttons can
		// be told apart there.
		buildTaskButton.setOnClickListener(new onClickListener(2));
		selBuildTaskButton.setOnClickListener(new onClickListener(3));
		projectNameTextView = (TextView) view.findViewById(R.id.project_name);
		principalTextView = (TextView) view.findViewById(R.id.principal);
		startTimeTextView = (TextView) view.findViewById(R.id.start_time);
		endTimeTextView = (TextView) view.findViewById(R.id.end_time);
		imageView = (ImageView) view.findViewById(R.id.performer_img);
		projectNeckLayout = (LinearLayout) view.findViewById(R.id.project_neck);
		buildTaskLayout = (LinearLayout) view.findViewById(R.id.buildTaskLayout);
		defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_user_img);
		listview = (DelSlideListView) view.findViewById(R.id.project_list);
		listview.setDeleteListioner(this);
		listview.setSingleTapUpListenner(this);

		listview.setCacheColorHint(Color.WHITE);
		// The task id is read from the row's task_id text rather than from ProjectTaskList; the
		// host activity finishes so the task detail screen replaces it.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
				TextView textView = (TextView) view.findViewById(R.id.task_id);
				String taskId = textView.getText().toString().trim();
				intent.putExtra("taskId", taskId);
				intent.putExtra("projectId",projectId);
				startActivity(intent);
				getActivity().finish();
			}
		});
		getJSONByVolley();
	}

	/**
	 * Looks up views in the host activity, so the fragment must be attached; the menu button opens
	 * showMenu anchored to itself.
	 */
	private void headInfo() {
		TextView textView = (TextView) getActivity().findViewById(R.id.head_title);
		textView.setText("项目详细");
		operateLayout = (LinearLayout) getActivity().findViewById(R.id.operate_layout);
		ImageView imageView = (ImageView) operateLayout.findViewById(R.id.operate_imageView);
		imageView.setImageResource(R.drawable.navigationbar_more);
		operateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(operateLayout, operateLayout);
			
			}
		});
}
	/**
	 * 显示弹出菜单
	 */
	private void showMenu(View position, LinearLayout txt) {
		// A new popup and layout are built on every tap of the menu button.
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow, null);
		projectComplete = (TextView) layout.findViewById(R.id.project_complete);
		projectDelete = (TextView) layout.findViewById(R.id.project_delete);
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		popupWindow = new PopupWindow();
		// Width is a fifth of the screen and the popup is shifted left by a ninth; on a
		// 1080-pixel-wide display that is 216 pixels wide with an x offset of -120.
		popupWindow.setWidth(width / 5);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background together with outside-touchable and focusable lets a tap outside or the
		// back key close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(position, -(width / 9), 0);
		// Items are only wired when projectStatus is "1"; before a load it is null, so the popup
		// then shows the layout's own text with no actions.
		if ("1".equals(projectStatus)) {// 项目数据未加载时没有状态
			projectComplete.setText("完成");
			projectDelete.setText("删除");
			projectComplete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(1);
				}
			});
			projectDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(2);
				}
			});
		}

	}

	// sel=1时为完成，sel=2时为删除，弹出确认框
	public void showDialog(final int sel) {
		// message stays null for any sel other than 1 or 2.
		String message = null;
		if (sel == 1) {
			message = "确定完成该工作？完成的工作将移至数据中心";
		}
		if (sel == 2) {
			message = "确定删除该工作？";
		}
		// 取消监听
		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				ensureDialog.dismiss();
			}
		};

		// 确定监听
		OnClickListener ensureListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Closes the menu, shows the waiting state that dismissDialog() closes in the
				// response paths, then sends the request.
				if (sel == 1) {
					popupWindow.dismiss();
					showDialog("");
					completeProjectByVolley();
				}
				if (sel == 2) {
					popupWindow.dismiss();
					showDialog("");
					destroyProjectByVolley();
				}
				ensureDialog.dismiss();
			}
		};

		// 创建确定对话框对象
		ensureDialog = new EnsureDialog(getActivity(), "提示", message, "取消",
				"确定", cancelListener, ensureListener);

		ensureDialog.show();
	}

	// 请求项目详细界面的JSON数据
	private void getJSONByVolley() {
		// 封装参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		// Success parses into fields and posts 1; any JSONException, including a missing key,
		// posts 4 so the failure view shows.
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.project_detail,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						// The response may arrive after the fragment is detached; returning here
						// avoids touching views with no activity.
						if(getActivity()==null){
							return;
						}
						
						try {
							// The avatar URL is download_userImg followed by the principal's
							// userId.
							principalImageUrl = UrlAddress.download_userImg
									+ response.getJSONObject("project")
											.getJSONObject("principal")
											.getString("userId");
							project_name = response.getJSONObject("project")
									.getString("projectName");
							principalId = response.getJSONObject("project")
									.getJSONObject("principal").getString(
											"userId");
							principal = response.getJSONObject("project")
									.getJSONObject("principal").getString(
											"username");
							projectStatus = response.getJSONObject(
									"project").getString("projectStatus");
							start_time = StringUtil.replaceTWithSpace(response
									.getJSONObject("project").getString(
											"projectExpectedStartDate"));//预期开始时间
							end_time = StringUtil.replaceTWithSpace(response
									.getJSONObject("project").getString(
											"projectExpectedEndDate"));//预期结束时间
							JSONArray jsonArray = response
									.getJSONArray("taskList");
							ProjectTaskList = new ArrayList<ProjectTask>();
							if (jsonArray != null) {
								// prioritys is sized to the task count so index i matches the task
								// at list position i.
								prioritys = new int[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									ProjectTask projectTask = new ProjectTask();
									JSONObject json = (JSONObject) jsonArray
											.get(i);
									projectTask.setTaskId(json
											.getString("taskId"));
									projectTask.setTaskName(json
											.getString("taskName"));
									projectTask.setTaskStatus(json
											.getString("taskStatus"));
									prioritys[i] = json.getInt("priority");
									// Status "0" tasks are read without a performer object and get
									// the default avatar and "-" dates; every other status reads
									// the performer's name and id and the expected dates.
									if (json.getString("taskStatus").equals(
											"0")) {
										projectTask
												.setPerformerBitmap(defaultBitmap);
										projectTask.setPlan_start_time("-");
										projectTask.setPlan_end_time("-");
									}
									if (!json.getString("taskStatus")
											.equals("0")) {
										projectTask.setTaskPerformer(json
												.getJSONObject("performer")
												.getString("username"));
										projectTask
												.setPlan_start_time(StringUtil.replaceTWithSpace(json
														.getString("taskExpectedStartDate")));//预期开始时间
										projectTask
												.setPlan_end_time(StringUtil.replaceTWithSpace(json
														.getString("taskExpectedEndDate")));//预期结束时间
										projectTask
												.setTimeOut(StringUtil.compareTime(
														StringUtil.replaceTWithSpace(json.getString("taskExpectedEndDate")),
														null));
										projectTask
												.setTaskPerformerId(json
														.getJSONObject(
																"performer")
														.getString("userId"));
									}
									ProjectTaskList.add(projectTask);

								}
							}
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);

						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
							// networkResponse is null when no HTTP response arrived, such as on a
							// timeout, which throws here and is caught, so every error still ends
							// in message 4.
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode",statusCode+"");
							// A 419 status is handed to Catch419 before the failure view is shown.
							if(statusCode==419)
							{
								Catch419.catch419(getActivity());
							}
						
							handler.sendEmptyMessage(4);
						}
						catch(Exception e){
							handler.sendEmptyMessage(4);
							}
					}
				}, map);

		// 将请求添加到请求队列
		requestQueue.add(jsonObjectRequest);

	}

	// 完成项目
	private void completeProjectByVolley() {
		// 封装参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.finish_project,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						if(getActivity()==null){
							return;
						}
						
						try {
							// get throws if errorMsg is absent; a JSON null value is
							// JSONObject.NULL, whose equals(null) is true, so that case counts as
							// success.
							Object errorMsg = response.get("errorMsg");
							if (errorMsg.equals(null)) {
								handler.sendEmptyMessage(2);
								// The handler runs after this callback returns, so the toast is
								// raised before message 2 finishes the activity.
								Toast.makeText(getActivity(), "操作成功！", Toast.LENGTH_SHORT)
								.show();
							} else {
								//错误消息提示
								Message msg = new Message();
								Bundle data =new Bundle();
								data.putString("errorMsg", errorMsg.toString());
								msg.setData(data);
								msg.what=5;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(getActivity()==null){
							return;
						}
						// Closes the waiting state here because this path posts no message to the
						// handler.
						dismissDialog();
						try{
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode",statusCode+"");
							if(statusCode==419)
							{
								Catch419.catch419(getActivity());
							}
							Toast.makeText(getActivity(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
						catch(Exception e){
							Toast.makeText(getActivity(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}, map);

		// 将请求添加到请求队列
		requestQueue.add(jsonObjectRequest);

	}

	// 删除项目
	private void destroyProjectByVolley() {
		// 封装参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.destroy_project,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						if(getActivity()==null){
							return;
						}
						
						try {
							// The server reports deletion with a boolean result; false closes the
							// waiting state and stays on this screen.
							boolean result = response
									.getBoolean("result");
							if (result) {
								Message message = new Message();
								message.what = 3;
								handler.sendMessage(message);
								Toast.makeText(getActivity(), "删除成功！",
										Toast.LENGTH_SHORT).show();
							} else {
								dismissDialog();
								Toast.makeText(getActivity(), "操作失败！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(getActivity()==null){
							return;
						}
						dismissDialog();
						try{
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode",statusCode+"");
							if(statusCode==419)
							{
								Catch419.catch419(getActivity());
							}
							Toast.makeText(getActivity(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
						catch(Exception e){
							Toast.makeText(getActivity(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}, map);

		// 将请求添加到请求队列
		requestQueue.add(jsonObjectRequest);

	}

	// 删除任务
	private void destroyTaskByVolley() {
		// 封装参数
		Map<String, String> map = new HashMap<String, String>();
		// taskId was set by onClick(1) just before this call.
		map.put("taskId", taskId);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(
				Method.POST, UrlAddress.destroy_task,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						if(getActivity()==null){
							return;
						}
						
						try {
							boolean result = response
									.getBoolean("result");
							// Only a toast follows; the row was already removed locally in
							// onClick, and neither outcome restores it.
							if (result) {
								Toast.makeText(getActivity(),"删除成功！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "操作失败！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(getActivity()==null){
							return;
						}
						try{
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode",statusCode+"");
							if(statusCode==419)
							{
								Catch419.catch419(getActivity());
							}
							Toast.makeText(getActivity(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
						catch(Exception e){
							Toast.makeText(getActivity(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}, map);

		// 将请求添加到请求队列
		requestQueue.add(jsonObjectRequest);

	}
	

	/**
	 * The position is ignored: every row may be deleted only when the current user is the project
	 * principal, so principalId must be loaded first.
	 */
	@Override
	public boolean isCandelete(int position) {
		return principalId.equals(currentUserId);
	}

	@Override
	public void onDelete(int ID) {
		// Completed tasks (status "2") are refused; others get a confirm sheet whose choice comes
		// back through onClick(int).
		delId = ID;
		taskStatus = ProjectTaskList.get(delId).getTaskStatus();
		if (taskStatus.equals("2")) {
			Toast.makeText(getActivity(), "已完成的任务不能删除！", Toast.LENGTH_SHORT)
					.show();
		} else {
			TaskActionSheet.showSheet(getActivity(),this,"确定删除吗？");			
		}
	}

	/**
	 * Required by the listener interfaces; these two callbacks take no action.
	 */
	@Override
	public void onBack() {
	}

	@Override
	public void onSingleTapUp() {

	}

	/**
	 * Opens task creation for one of the two build buttons and finishes this screen.
	 */
	private class onClickListener implements OnClickListener {
		private int createType;

		public onClickListener(int i) {
			createType = i;
		}

		@Override
		public void onClick(View v) {
			// The new task's priority is one above the highest loaded priority, sent as a string;
			// with no tasks it is 1.
			int maxPriority = maxPriority(prioritys) + 1;
			Intent intent = new Intent(getActivity(), DistributedTaskActivity.class);
			intent.putExtra("createType", createType);
			intent.putExtra("principalId", principalId);
			intent.putExtra("projectId", projectId);
			intent.putExtra("priority",maxPriority+"");
			startActivity(intent);
			getActivity().finish();
		}

	}
	/**
	 * Only button 1 deletes: the row at delId from the preceding onDelete is removed from the list
	 * and view before the request is sent.
	 */
	@Override
	public void onClick(int whichButton) {
		switch (whichButton){
		case 1:
			taskId = ProjectTaskList.get(delId).getTaskId();
			ProjectTaskList.remove(delId);
			listview.deleteItem();
			projectDetailAdapter.notifyDataSetChanged();
			destroyTaskByVolley();
			break;
		}
	}
	
	/**
	 * One bubble pass moves the largest value to the last slot, reordering the array in place.
	 * Example: {3, 7, 5} compares 3 and 7 without a swap, then swaps 7 and 5 to give {3, 5, 7} and
	 * returns 7. An empty array returns the initial 0.
	 */
	private int maxPriority(int[] prioritys){
        //一趟冒泡，完成后最后一个元素便是最大的一个数。
		int max = 0;
        for(int j = 0; j < prioritys.length - 1; j++){
            if(prioritys[j] > prioritys[j + 1] ){
            	max = prioritys[j];
            	prioritys[j] = prioritys[j + 1];
                prioritys[j + 1] = max;
            }
        }
        if (prioritys.length > 0) {
            max = prioritys[prioritys.length - 1];
        }
        return max;
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  // Volley's cancelAll(tag) cancels the queued requests whose tag equals this fragment.
	  requestQueue.cancelAll(this);
	}

	@Override
	public void onDestroy() {
	  super.onDestroy();
	  // Stops the queue's dispatchers; the field is not cleared, so onCreateView will not build a
	  // new queue for this instance.
	  requestQueue.stop();
	}
	
	/**
	 * 刷新界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 fills the header, loads the avatar through ImageLoader, shows the list
			// area and builds the adapter.
			if (msg.what == 1) {
				loadLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(principalImageUrl, imageView, QHApplication.application.getOptions(),QHApplication.application.getAnimateFirstListener());

				// In-progress projects get a suffix on the name; for non-principals the buildTask
				// button is hidden while selBuildTask stays visible.
				if (projectStatus.equals("1")) {
					project_name = project_name + "(进行中)";
					if(!principalId.equals(currentUserId)){
						buildTaskButton.setVisibility(View.GONE);
					}
				}
				projectNameTextView.setText(project_name);
				startTimeTextView.setText(start_time);
				endTimeTextView.setText(end_time);
				principalTextView.setText(principal);
				projectNeckLayout.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				buildTaskLayout.setVisibility(View.VISIBLE);
				// With no tasks no adapter is set, so projectDetailAdapter stays null and the list
				// shows nothing.
				if (ProjectTaskList.size() > 0) {
					projectDetailAdapter = new ProjectDetailAdapter(
							ProjectTaskList, getActivity(),principalId,currentUserId);
					listview.setAdapter(projectDetailAdapter);
					projectDetailAdapter.setOnDeleteListioner(ProjectDetailFragment.this);
				}
			}
			// Completion and deletion both close the waiting state and return to
			// MyProjectActivity.
			if (msg.what == 2 || msg.what == 3) {
				dismissDialog();
				Intent intent = new Intent(getActivity(), MyProjectActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			// Load failure hides the content and shows the retry view.
			if (msg.what == 4) {
				projectNeckLayout.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				loadLayout.setVisibility(View.GONE);
			}
			// Both buttons only close the dialog, so the user stays on this screen.
			if (msg.what == 5) {
				dismissDialog();
				String errorMsg = msg.getData().getString("errorMsg");
				// 取消监听
				OnClickListener cancelListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialogAno.dismiss();
					}
				};

				// 确定监听
				OnClickListener ensureListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureDialogAno.dismiss();
					}
				};

				// 创建确定对话框对象
				ensureDialogAno = new EnsureDialog(getActivity(), "提示", errorMsg, "取消",
						"确定", cancelListener, ensureListener);

				ensureDialogAno.show();
			}
		}
	};

}
