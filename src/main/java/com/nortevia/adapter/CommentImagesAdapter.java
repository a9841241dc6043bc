package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.activity.R;
import com.nortevia.utils.UrlAddress;

import java.util.List;

/**
 * 评论图片的缩略图（按文件id从服务器下载），点击由TaskCommentAdapter处理
 */
public class CommentImagesAdapter extends BaseAdapter {
	private Context context;
	private List<String> fileIds;

	public CommentImagesAdapter(Context c, List<String> fileIds) {
		this.context = c;
		this.fileIds = fileIds;
	}

	@Override
	public int getCount() {
		return fileIds.size();
	}

	@Override
	public Object getItem(int position) {
		return fileIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_item, null);
		}
		ImageLoader.getInstance().displayImage(UrlAddress.commentImage + fileIds.get(position),
				(ImageView) convertView.findViewById(R.id.img_item_image));
		return convertView;
	}
}
