/*
 * Shows one row per TextFile with its file name. A tap posts a what 5 message carrying textFileId
 * and textFileName to the handler supplied by the page.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.TextFile;

import java.util.List;

/**
 * 评论中的文本文件列表：显示文件名，点击后发消息5（textFileId、textFileName）让页面下载打开
 */
public class CommentTextFileAdapter extends RowAdapter<TextFile> {
	/**
	 * Owned by the hosting page; this adapter only sends messages to it.
	 */
	private Handler handler;

	public CommentTextFileAdapter(Context c, List<TextFile> list, Handler handler) {
		super(c, list);
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.comment_textfile_item, convertView);
		((TextView) convertView).setText(list.get(position).getTextFileName());
		// The listener is set again on every getView, so a recycled row reports its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(5);
				Bundle bundle = new Bundle();
				// Reads the list at tap time by position, so the list must still hold that row.
				bundle.putString("textFileId", list.get(position).getTextFileId());
				bundle.putString("textFileName", list.get(position).getTextFileName());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
