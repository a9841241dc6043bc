/*
 * Turns each comment file id into a thumbnail row: the row view comes from row(), and ImageLoader
 * loads commentImage plus the id into img_item_image.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.activity.R;
import com.nortevia.utils.UrlAddress;

import java.util.List;

/**
 * 评论图片的缩略图（按文件id从服务器下载），点击由TaskCommentAdapter处理
 */
public class CommentImagesAdapter extends RowAdapter<String> {

	public CommentImagesAdapter(Context c, List<String> fileIds) {
		super(c, fileIds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.img_item, convertView);
		// An id such as "7" loads commentImage + "7"; NetImagePagerActivity uses commentBigImage
		// with the same ids.
		ImageLoader.getInstance().displayImage(UrlAddress.commentImage + list.get(position),
				(ImageView) convertView.findViewById(R.id.img_item_image));
		return convertView;
	}
}
