/*
 * Shows each local image folder that AllImgAddressUtil finds as a row with a thumbnail of the
 * folder's first image, the folder name and the image count. Tapping a row calls openFolder, which
 * subclasses such as ImgFileListActivity override to show the folder in place. A receiver for
 * "broadcast_ImageGallery" closes this page. It is registered in onCreate and unregistered in
 * onDestroy. Back does not simply finish: it navigates to PersonCenterProfileActivity.
 */
package com.nortevia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.base.BaseActivity;
import com.nortevia.utils.AllImgAddressUtil;
import com.nortevia.utils.FileTraversal;
import com.nortevia.utils.ImgCallBack;

import java.util.List;

/**
 * 修改头像：手机里的图片文件夹，点击进入文件夹选图（ImgDirImgsActivity）
 */
public class ImgDirsActivity extends BaseActivity {
	/**
	 * Protected so subclasses can hide the folder list when they show a folder's images.
	 */
	protected ListView listView;
	protected List<FileTraversal> folders;
	/**
	 * Shared with FolderAdapter for thumbnail loading; it is created before the adapter is set.
	 */
	private AllImgAddressUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdirs);
		setHeadTitle("选择相册");
		// Registered first and paired with the unregister in onDestroy, so the receiver lives
		// exactly as long as the activity.
		registerReceiver(mBroadcastReceiver, new IntentFilter("broadcast_ImageGallery"));
		util = new AllImgAddressUtil(this);
		// The folder list is read once at creation and is not refreshed while the page is open.
		folders = util.localImgFileList();
		listView = (ListView) findViewById(R.id.imgdirs_list);
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes folders directly, because FolderAdapter serves folders
				// in the same order.
				openFolder(folders.get(position));
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Passes the folder as the Parcelable extra "fileTraversal" to ImgDirImgsActivity.
	 */
	protected void openFolder(FileTraversal fileTraversal) {
		Intent intent = new Intent(this, ImgDirImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("fileTraversal", fileTraversal);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		skipTo(this, PersonCenterProfileActivity.class, null);
	}

	// 图片查看页面确定或取消后关闭当前页面
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/** 文件夹列表：第一张图的缩略图、文件夹名和图片数 */
	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imgdirs_item, null);
			}
			FileTraversal folder = folders.get(position);
			((TextView) convertView.findViewById(R.id.imgdirs_item_name)).setText(
					folder.filename + "（" + folder.filecontent.size() + "）");
			final String path = folder.filecontent.get(0);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imgdirs_item_image);
			// Clears the recycled row's old bitmap and tags the view with the new path, so a late
			// result for an earlier path is ignored by the check below.
			imageView.setImageBitmap(null);
			imageView.setTag(path);
			util.loadThumbnail(imageView, path, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imageView, Bitmap bitmap) {
					// The view may have been reused for another row before the load returns; the
					// bitmap is set only while the tag still holds this path.
					if (path.equals(imageView.getTag()))
						imageView.setImageBitmap(bitmap);
				}
			});
			return convertView;
		}
	}
}
