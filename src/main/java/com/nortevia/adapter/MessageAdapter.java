/*
 * Expandable list of messages grouped by company. Group rows come from NamedGroupAdapter's
 * groupView with message_group_item. Child rows show the sender, content and time. Each message's
 * read state picks the sender's color.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.MessageContent;

import java.util.List;

/**
 * 任务消息：按公司分组，未读消息的发送人标为红色
 */
public class MessageAdapter extends NamedGroupAdapter<MessageContent> {

	public MessageAdapter(Context context, List<String> groupNames,
			List<List<MessageContent>> children) {
		super(context, groupNames, children);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return groupView(R.layout.message_group_item, R.id.message_company, groupPosition, convertView);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
		}
		MessageContent message = children.get(groupPosition).get(childPosition);
		TextView sender = (TextView) convertView.findViewById(R.id.message_sender);
		sender.setText(message.getSendUserName());
		// An unread message, where isRead is false, gets hong_normal; a read one gets hei_normal.
		sender.setTextColor(context.getResources().getColor(
				message.isRead() ? R.color.hei_normal : R.color.hong_normal));
		((TextView) convertView.findViewById(R.id.message_content)).setText(message.getMessageContent());
		((TextView) convertView.findViewById(R.id.message_time)).setText(message.getMessageTime());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Message rows are display only: the list does not let any child be selected.
		return false;
	}
}
