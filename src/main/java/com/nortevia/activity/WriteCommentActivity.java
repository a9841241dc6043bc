/*
 * Lets the user write a comment on a task, attach images picked on another screen, upload those
 * images and then post the comment with the returned file ids. Picked paths arrive by broadcast
 * and are kept in listfile, and showSelImg rebuilds the thumbnail list that SelImgAdapter shows in
 * the grid. On send, text-only comments are posted at once; otherwise UploadImg queues one upload
 * task per compressed image and SubmitComment waits until every file has an id. handleMessage acts
 * on codes 1 to 4 that the other methods send through handler: success, failure dialog, grid
 * refresh and comment post.
 */
package com.nortevia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.entity.PhotoView;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.CompressImg;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.UploadFileTask;
import com.nortevia.utils.UploadTaskManager;
import com.nortevia.utils.UploadTaskManagerThread;
import com.nortevia.utils.UploadUtil;
import com.nortevia.view.BottomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class WriteCommentActivity extends BaseActivity implements BottomDialog.OnActionSheetSelected{
	
	/**
	 * Tag for the warning logged when SubmitComment catches a ParseException.
	 */
	private String TAG = "SENDERROR";
	/**
	 * Request code for ImagePagerActivity, checked again in onActivityResult.
	 */
	public static int RESULT_BACK = 1;
	/**
	 * Broadcast action this activity listens for; the intent carries picked image paths under
	 * "files".
	 */
	public static String ACTION_NAME= "SEND";
	
	private EnsureDialog ensureDialog;
	
	private LinearLayout backLayout;
	private LinearLayout operateLayout;
	private Button selImgButton;
	private EditText commentEditText;
	private SelImgAdapter selImgAdapter;
	private GridView showSelImg;
	private String projectId = null;//项目id
	private String content = null;//评论内容
	private RequestQueue requestQueue;
	/**
	 * Two-button exit confirmation built by isSureExit.
	 */
	private EnsureDialog ensureDialogTwo;
	private String taskId;//任务id
	/**
	 * Id returned by the most recent upload, written from the upload task's thread.
	 */
	private String backFileId;
	
	/**
	 * Image paths in pick order; selImgList keeps one thumbnail per path at the same index.
	 */
	List<String> listfile = new ArrayList<String>();
	/**
	 * One id per finished upload; SubmitComment compares its size with fileList to detect that all
	 * uploads are done.
	 */
	List<String> fileIds = new ArrayList<String>();
	List<PhotoView> selImgList = new ArrayList<PhotoView>();
	/**
	 * Compressed files queued for upload by UploadImg.
	 */
	List<File> fileList = new ArrayList<File>();
	
	UploadTaskManagerThread  uploadTaskManagerThread;
	/**
	 * Set by SubmitComment once every queued file has an id.
	 */
	private boolean isStop = false;//判断文件是否传输结束
	/**
	 * Comma-joined upload ids, e.g. uploads returning a then b give "a,b"; still null with no
	 * images, and then sent as "".
	 */
	private String fileId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before any send, and finish cancels requests in it.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.writecomment);
		init();
	}
	
	private void init(){
		// jumpInterface unregisters this receiver when leaving the screen.
		registerBoradcastReceiver();
		
		// Both ids come from the launching intent; jumpInterface passes them back to
		// TaskDetailActivity, and taskId is also posted with the comment.
		taskId = getIntent().getStringExtra("taskId");
		projectId = getIntent().getStringExtra("projectId");
		
		((TextView)findViewById(R.id.head_title)).setText("评论");
		
		commentEditText = (EditText)findViewById(R.id.communicate_content);
		selImgButton = (Button)findViewById(R.id.selImgButton);
		selImgButton.setOnClickListener(new onClick());
		
		showSelImg = (GridView)findViewById(R.id.showSelImg);
		backLayout = (LinearLayout)findViewById(R.id.back_TextView);
		backLayout.setOnClickListener(new onClick());
		operateLayout = (LinearLayout)findViewById(R.id.operate_TextView);
		operateLayout.setOnClickListener(new onClick());
	}
	/**
	 * Appends newly picked paths and rebuilds the thumbnails.
	 */
	private BroadcastReceiver mBroadcastReceiver  =new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(WriteCommentActivity.ACTION_NAME)){
				List<String> pickedFiles = intent.getStringArrayListExtra("files");
				// The adapter is created on the first pick, when listfile is still empty; later
				// picks only refresh the existing adapter.
				if(listfile.size()==0){//第一次选择
					listfile.addAll(pickedFiles);
					if(showSelImg(listfile)){
						selImgAdapter = new SelImgAdapter(WriteCommentActivity.this);
						showSelImg.setAdapter(selImgAdapter);
					}
				}else{//在选择
					listfile.addAll(pickedFiles);
					if(showSelImg(listfile)){
						selImgAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	public void registerBoradcastReceiver(){  
	    IntentFilter myIntentFilter = new IntentFilter();  
	    myIntentFilter.addAction(WriteCommentActivity.ACTION_NAME);
	    //注册广播        
	    registerReceiver(mBroadcastReceiver, myIntentFilter); 
	 }  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the image pager, the list is replaced by "newImgList" from the result, and
		// thumbnails are rebuilt only when at least one image remains.
		if(requestCode == RESULT_BACK){
			listfile.clear();
			listfile = data.getStringArrayListExtra("newImgList");
			if(listfile!=null&&listfile.size()>0){//至少选择一张图片
				if(showSelImg(listfile)){
					selImgAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Clears selImgList and decodes one compressed bitmap per path, so its index i matches
	 * listfile index i; it returns true in every case.
	 */
	public boolean showSelImg(List<String> listfile){
		if(selImgList.size()>0){
			selImgList.clear();
		}
		for (int i = 0; i < listfile.size(); i++) {
			String filePath = listfile.get(i);
			PhotoView photoView = new PhotoView();
			Bitmap bm = CompressImg.getCompressPic(filePath);
			photoView.setBitmap(bm);
			photoView.setFilePath(filePath);
			selImgList.add(photoView);
		}
		return true;
	}
	//单条选择图其他的图片信息
	private void imageBrower(int position, List<String> commentFileList) {
		Intent intent = new Intent(WriteCommentActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_index", position);
        intent.putStringArrayListExtra("image_urls", (ArrayList<String>) commentFileList);
        startActivityForResult(intent, RESULT_BACK);
    }
	//上传选择的图片
	public void UploadImg(List<String> listfile){
		for(int i=0;i<listfile.size();i++){
			String path =listfile.get(i);
			// The file name is the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
			// "a.jpg".
			String filename = path.substring(path.lastIndexOf("/")+1);
			File file = CompressImg.saveMyBitmap(filename,path);
			fileList.add(file);
		}
		
		// The manager thread is started before any tasks are added to UploadTaskManager.
		uploadTaskManagerThread = new UploadTaskManagerThread();
		new Thread(uploadTaskManagerThread).start();
		
		// One getUploadFileId task per file with a one-second pause after each add, so three
		// images take about three seconds before SubmitComment starts.
		for(int i=0;i<fileList.size();i++){
			UploadTaskManager uploadTaskMananger = UploadTaskManager.getInstance();
			uploadTaskMananger.addUploadTask(new getUploadFileId(fileList.get(i)));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		SubmitComment submitComment = new SubmitComment();
		// As a daemon thread it does not keep the process alive on its own.
		submitComment.setDaemon(true);//主线程结束，子线程也结束
		submitComment.start();
	}
	
	/**
	 * Polls until the number of returned ids equals the number of queued files, then stops the
	 * manager thread and sends code 4 so the comment is posted; Looper.loop then keeps this thread
	 * in its own message loop.
	 */
	private class SubmitComment extends Thread{
		@Override
		public void run() {
			Looper.prepare();
			try {
				while(isStop!=true){
					System.out.println("fileIds.size()--"+fileIds.size());
					System.out.println("fileList.size()--"+fileList.size());
					// E.g. with two files the loop ends once both upload tasks have added their
					// ids.
					if(fileIds.size()==fileList.size()){
						isStop = true;
					}
				}
				if(isStop){
					uploadTaskManagerThread.setStop(true);
					handler.sendEmptyMessage(4);
				}
				Looper.loop();
			} catch (final ParseException e) {
				Log.w(TAG, e.getMessage());
				handler.sendEmptyMessage(2);
			}
		}
	}
	/**
	 * Upload task for one file: sends it to UrlAddress.requestURL, records the returned id in
	 * fileIds and appends it to fileId.
	 */
	public class getUploadFileId  extends UploadFileTask{

		public getUploadFileId(File file) {
			super(file);
		}
		@Override
		public void run() {
			backFileId = UploadUtil.uploadFile(file, UrlAddress.requestURL);
			fileIds.add(backFileId);
			// The first id is stored without a leading comma.
			if(fileId==null){
				fileId = backFileId;
			}else{
				fileId = fileId+","+backFileId;
			}
		}
	}
	
	/**
	 * Posts content, taskId and the joined file ids; result true deletes the compressed files and
	 * sends 1, while false or an unreadable response sends 2.
	 */
	private void submitCommentByVolley(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("content", content);
		map.put("taskId", taskId);
		map.put("fileIds", fileId==null ? "" : fileId);
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.POST,
				UrlAddress.submit_comment,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(WriteCommentActivity.this!=null){
							try {
								Boolean result = response.getBoolean("result");
								if(result){
									CompressImg.deleteFile();//删除已上传的图片文件
									handler.sendEmptyMessage(1);
								}else{
									handler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// On status 419 Catch419 handles the activity and it finishes, and
							// code 2 is still sent afterwards; an error that has no
							// networkResponse ends in the catch block, which also sends 2.
							if(error.networkResponse.statusCode==419){
								Catch419.catch419(WriteCommentActivity.this);
								WriteCommentActivity.this.finish();
							}
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}
					}
				},map);
		requestQueue.add(jsonObjectRequest);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 1){
			dismissDialog();
			jumpInterface();
		}
		if(msg.what == 2){
			dismissDialog();
			android.view.View.OnClickListener ensureListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ensureDialog.dismiss();
				}
			};
			ensureDialog = new EnsureDialog(this,
					"网络拥堵，请稍候重试", "我知道了",ensureListener);
			ensureDialog.show();
		}
		if(msg.what ==3){
			selImgAdapter.notifyDataSetChanged();
		}
		if(msg.what ==4){
			submitCommentByVolley();
		}
		return false;
	}
	
	@Override
	public void onClick(int whichButton) {
		switch(whichButton){
		case 0:
			Intent intent = new Intent();
			intent.setClass(WriteCommentActivity.this, ImgFileListActivity.class);
			startActivity(intent);
			break;
		case 1:
			Toast.makeText(WriteCommentActivity.this, "暂不支持视频上传", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Shared by the back, send and pick-image views; dispatches on view id.
	 */
	private class onClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_TextView:
				isSureExit();
				break;
			case R.id.operate_TextView:
				// Trimmed text; an empty comment shows a dialog and nothing is sent.
				content = commentEditText.getText().toString().trim();
				if(content.equals("")){
					android.view.View.OnClickListener ensureListener = new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ensureDialog.dismiss();
						}
					};
					ensureDialog = new EnsureDialog(WriteCommentActivity.this,
							"评论内容不能为空", "我知道了",ensureListener);
					ensureDialog.show();
				}else{
					// The progress dialog is shown first, and the upload or post starts 600 ms
					// later.
					showDialog("评论已发送，请稍候");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(listfile.size()>0){//包含图片，在子线程中上传：UploadImg每张图片等一秒
								new Thread(new Runnable() {
									@Override
									public void run() {
										UploadImg(listfile);
									}
								}).start();
							}else{//不包含图片
								submitCommentByVolley();
							}
						}
					}, 600);
				}
				break;
			case R.id.selImgButton:
				Intent intent = new Intent();
				intent.setClass(WriteCommentActivity.this, ImgFileListActivity.class);
				// Tells the picker how many images are already chosen, "0" when none.
				String pictureNum = "0";
				if(listfile.size()>0){
					pictureNum = listfile.size()+"";
				}
				intent.putExtra("pictureNum", pictureNum);
				startActivity(intent);
				break;
			}
		}
		
	}
	
	/**
	 * Asks before discarding the edit; confirming leaves through jumpInterface, and cancelling
	 * only closes the dialog.
	 */
	private void isSureExit(){
		android.view.View.OnClickListener cancelListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ensureDialogTwo.dismiss();
			}
		};
		android.view.View.OnClickListener ensureListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ensureDialogTwo.dismiss();
				jumpInterface();
			}
		};
		ensureDialogTwo = new EnsureDialog(this, "提示",
				"确定退出本次编辑吗？", "取消", "确定",
				cancelListener, ensureListener);
		ensureDialogTwo.show();
	}
	
	/**
	 * Unregisters the receiver, reopens TaskDetailActivity with the same task and project ids, and
	 * closes this screen.
	 */
	private void jumpInterface(){
		unregisterReceiver(mBroadcastReceiver); 
		Intent intent = new Intent(WriteCommentActivity.this,TaskDetailActivity.class);
		intent.putExtra("taskId", taskId);
		intent.putExtra("projectId", projectId);
		startActivity(intent);
		finish();
	}
	
	 @Override
     public void finish() {
		 super.finish();
		 requestQueue.cancelAll(this);
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			isSureExit();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Grid adapter over selImgList; each cell shows a thumbnail and a delete icon.
	 */
	class SelImgAdapter extends BaseAdapter{
		Context context;
		
		public SelImgAdapter(Context context){
			this.context = context;
		}
		// 图片集合大小
		@Override
		public int getCount() {
			return selImgList.size();
		}

		@Override
		public Object getItem(int position) {
			return selImgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Inflates and caches the two image views only for a new cell; recycled cells reuse
			// the Holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.writecommentimg_item, null);
				holder = new Holder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.delImg = (ImageView)convertView.findViewById(R.id.delImg);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.imageView.setImageBitmap(selImgList.get(position).getBitmap());
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBrower(position, listfile);
				}
			});
			holder.delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The path is removed by value, which drops its first match, and the thumbnail
					// by position; code 3 then refreshes the grid.
					listfile.remove(selImgList.get(position).getFilePath());
					selImgList.remove(position);
					handler.sendEmptyMessage(3);;
				}
			});
			return convertView;
		}
		class Holder{
			ImageView imageView;
			ImageView delImg;
		}
	}
}
