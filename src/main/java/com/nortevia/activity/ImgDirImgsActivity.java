/*
 * Shows the images of one folder in a grid, taken from the FileTraversal passed in the
 * "fileTraversal" extra. Tapping an image, or message 1 from ImgAdapter carrying a position, opens
 * ImageGalleryActivity with that image's path as "avatarPath". A receiver is registered in
 * onCreate and unregistered in onDestroy; it finishes this screen when ImageGalleryActivity sends
 * "broadcast_ImageGallery".
 */
package com.nortevia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortevia.adapter.ImgAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.utils.AllImgAddressUtil;
import com.nortevia.utils.FileTraversal;

import java.util.ArrayList;
import java.util.HashMap;

public class ImgDirImgsActivity extends BaseActivity {
	GridView imgGridView;
	ImgAdapter imgsAdapter;
	String title = "";
	FileTraversal fileTraversal;
	Bundle bundle;
	HashMap<Integer, ImageView> hashImage;
	AllImgAddressUtil util;
	ArrayList<String> filelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdir_imgs);
		// Registered first so the close broadcast is caught for the screen's whole life; onDestroy
		// pairs it with unregisterReceiver.
		registerBoradcastReceiver();
		// 获取bundle对象
		bundle = getIntent().getExtras();
		// The extras must hold a "fileTraversal" parcelable; grid positions are used directly as
		// indexes into its filecontent path list.
		fileTraversal = bundle.getParcelable("fileTraversal");
		imgGridView = (GridView) findViewById(R.id.imgdir_imgs_gridview);
		// The handler is passed so the adapter can post message 1 with a "position" in its data.
		imgsAdapter = new ImgAdapter(this, fileTraversal, handler);
		imgGridView.setAdapter(imgsAdapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImgDirImgsActivity.this, ImageGalleryActivity.class);
				intent.putExtra("avatarPath", fileTraversal.filecontent.get(position));
				startActivity(intent);

			}
		});
		// 返回按钮的监听
		RelativeLayout back_buttonLinearLayout = (RelativeLayout) findViewById(R.id.imgdir_img_backlayout);
		back_buttonLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		util = new AllImgAddressUtil(this);
	}

	// 广播接收者，收到图片查看页面发出的广播后关闭当前页面
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_ImageGallery")) {
				finish();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("broadcast_ImageGallery");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// The position is read from the message's Bundle; if the key is missing, getInt
			// returns 0, which is the first image.
			int position = msg.getData().getInt("position");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Unlike the grid tap, this path also forwards the fileTraversal parcelable and goes
			// through skipTo.
			bundle.putParcelable("fileTraversal", fileTraversal);
			intent.putExtras(bundle);
			intent.putExtra("avatarPath", fileTraversal.filecontent.get(position));
			skipTo(this, ImageGalleryActivity.class, intent);
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
