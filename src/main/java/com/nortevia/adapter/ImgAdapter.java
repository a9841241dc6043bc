/*
 * Grid of thumbnails for one FileTraversal folder. Thumbnails load asynchronously through
 * AllImgAddressUtil, and a path tag on each view discards stale results. The optional checked list
 * is read on every getView to show or hide the check mark; its owner changes it and calls
 * notifyDataSetChanged. A tap posts a what 1 message with the position.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nortevia.activity.R;
import com.nortevia.utils.AllImgAddressUtil;
import com.nortevia.utils.FileTraversal;
import com.nortevia.utils.ImgCallBack;

import java.util.List;

/**
 * 一个图片文件夹里的缩略图，点击发消息1（position）；
 * 多选时（setChecked）已选的图片带标记
 */
public class ImgAdapter extends BaseAdapter {
	private Context context;
	private FileTraversal fileTraversal;
	private Handler handler;
	private AllImgAddressUtil util;
	/**
	 * May stay null, in which case no marks are shown; the adapter only reads it and never changes
	 * it.
	 */
	private List<String> checked;

	public ImgAdapter(Context context, FileTraversal fileTraversal, Handler handler) {
		this.context = context;
		this.fileTraversal = fileTraversal;
		this.handler = handler;
		util = new AllImgAddressUtil(context);
	}

	public void setChecked(List<String> checked) {
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return fileTraversal.filecontent.size();
	}

	@Override
	public Object getItem(int position) {
		return fileTraversal.filecontent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_item, null);
		}
		final String path = fileTraversal.filecontent.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img_item_image);
		// 复用的格子换了图片才重新加载，tag记着它该显示的路径
		if (!path.equals(imageView.getTag())) {
			// Clearing first keeps a recycled cell from showing the previous image while the new
			// one loads.
			imageView.setImageBitmap(null);
			imageView.setTag(path);
			util.loadThumbnail(imageView, path, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imageView, Bitmap bitmap) {
					// The cell may have been reused for another path before the load finished; the
					// bitmap is applied only if the tag still matches.
					if (path.equals(imageView.getTag()))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
		// The check mark is recomputed on every bind with a list lookup, so it follows the owner's
		// current selection.
		convertView.findViewById(R.id.img_item_check).setVisibility(
				checked != null && checked.contains(path) ? View.VISIBLE : View.GONE);
		// A new listener on each bind captures this position, so recycled cells report their
		// current index.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(1);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
