/*
 * Shows a picked image and, on confirm, replaces the user's avatar in two steps: a background
 * thread compresses and uploads the file and stores the returned id, then a POST with that id
 * updates the profile. Progress is passed to handleMessage as code 1 (the upload gave an id), code
 * 2 (the profile was updated) or code 3 (failure). Confirm, cancel and the back key all send the
 * "broadcast_ImageGallery" broadcast, which closes the image grid screen.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nortevia.base.BaseActivity;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.CompressImg;
import com.nortevia.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 相册图片查看
 */
public class ImageGalleryActivity extends BaseActivity implements android.view.View.OnClickListener {
	private ImageView picture;
	private String picturePath = null;
	private LinearLayout backlayout, ensurelayout, canclelayout;
	private static int RESULT_LOAD_IMAGE = 1;
	private RequestQueue requestQueue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.imagegallery);
		init();
		selectImg();

	}

	private void init() {
		// Stays null when the caller sent no "avatarPath" extra; the confirm button then shows a
		// toast instead of uploading.
		picturePath = this.getIntent().getStringExtra("avatarPath");
		picture = (ImageView) findViewById(R.id.imgshow_img);
		picture.setImageBitmap(CompressImg.getCompressPic(picturePath));
		backlayout = (LinearLayout) findViewById(R.id.imgshow_layout_backlayout);
		ensurelayout = (LinearLayout) findViewById(R.id.imgshow_layout_ensure);
		canclelayout = (LinearLayout) findViewById(R.id.imgshow_layout_cancle);
		backlayout.setOnClickListener(this);
		ensurelayout.setOnClickListener(this);
		canclelayout.setOnClickListener(this);
	}

	private void selectImg() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgshow_layout_backlayout:
			finish();
			break;
		case R.id.imgshow_layout_ensure:
			if (picturePath != null) {
				Intent intent = new Intent();
				// ImgDirImgsActivity listens for this action and finishes, so the grid closes
				// before the upload starts.
				intent.setAction("broadcast_ImageGallery");
				sendBroadcast(intent);
				showDialog("正在替换中，请稍候");
				UploadAvatarFile uploadAvatarFile = new UploadAvatarFile();
				uploadAvatarFile.setDaemon(true);
				uploadAvatarFile.start();
			} else {
				Toast.makeText(this, "请选择图片后提交", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.imgshow_layout_cancle:
			Intent intent = new Intent();
			intent.setAction("broadcast_ImageGallery");
			sendBroadcast(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Needs the id stored by the upload thread, which is why it is started only from message 1;
	 * that id is sent as the "id" form field.
	 */
	private void modifyAvatarByVolley() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("id", id);
		String url = UrlAddress.modifyUserProfile;
		JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (ImageGalleryActivity.this != null) {
							try {
								// The server's answer counts whether or not the compressed copy could be deleted.
								CompressImg.deleteFile();
								// A true "result" posts 2 and a false one posts 3; a missing or
								// non-boolean "result" throws JSONException, which is only printed
								// and posts no code.
								boolean result = response.getBoolean("result");
								if (result) {
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(3);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// networkResponse is null when no HTTP response arrived, for example
							// on a timeout or with no connection; the resulting exception lands in
							// the catch, which also posts 3.
							int statusCode = error.networkResponse.statusCode;
							Log.w("statusCode", statusCode + "");
							// On a 419 status the activity hands off to Catch419 and finishes, and
							// code 3 is still posted afterwards.
							if (statusCode == 419) {
								Catch419.catch419(ImageGalleryActivity.this);
								finish();
							}
							handler.sendEmptyMessage(3);
						} catch (Exception e) {
							handler.sendEmptyMessage(3);
						}
					}
				}, mMap);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Runs the compression and upload off the main thread and reports the outcome by posting 1 or
	 * 3 to handler.
	 */
	private class UploadAvatarFile extends Thread {
		@Override
		public synchronized void run() {
			// Looper.prepare gives this thread a message queue; Looper.loop at the end then runs
			// that queue until the looper is quit, so run does not return after posting its
			// result.
			Looper.prepare();
			try {
				// Example: "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with no "/" gives
				// lastIndexOf -1, so substring(0) keeps the whole path.
				String filename = picturePath.substring(picturePath.lastIndexOf("/") + 1);
				File mfile = CompressImg.saveMyBitmap(filename, picturePath);
				String actionUrl = UrlAddress.requestURL;
				// id is a field shared with modifyAvatarByVolley; it is written here on the worker
				// thread and read later when message 1 is handled.
				id = UploadUtil.uploadFile(mfile, actionUrl);
				// A null or empty id counts as a failed upload and posts 3.
				if (id != null && !id.equals("")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
				Log.d("ImageGalleryActivity", "change picture fail");
			}
			Looper.loop();
		}
	}

	/**
	 * 用户头像的请求地址id
	 */
	private String id;

	@SuppressWarnings("deprecation")
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			modifyAvatarByVolley();
		}
		if (msg.what == 2) {
			showToast("修改成功");
			// Both cache entries are keyed by download_userImg followed by the current user id, so
			// removing them makes the next load fetch the new avatar instead of showing the cached
			// old one.
			MemoryCacheUtils.removeFromCache(
					UrlAddress.download_userImg + application.getCurrentUserId(),
					ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(
					UrlAddress.download_userImg + application.getCurrentUserId(),
					ImageLoader.getInstance().getDiskCache());
			dismissDialog();
			skipTo(this, PersonCenterProfileActivity.class, null);
		}
		// Failure paths that post 3 end here: the dialog is closed, a toast is shown and the user
		// is taken back to the profile screen.
		if (msg.what == 3) {
			dismissDialog();
			showToast("更换头像失败，请检查网络");
			skipTo(this, PersonCenterProfileActivity.class, null);
		}
		return super.handleMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back sends the same close broadcast as cancel, then goes to the profile screen instead
		// of only finishing.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setAction("broadcast_ImageGallery");
			sendBroadcast(intent);
			skipTo(this, PersonCenterProfileActivity.class, null);
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
