package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.MessageContent;

import java.util.List;

/**
 * 任务消息：按公司分组，未读消息的发送人标为红色
 */
public class MessageAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groupNames;
	private List<List<MessageContent>> children;

	public MessageAdapter(Context context, List<String> groupNames,
			List<List<MessageContent>> children) {
		this.context = context;
		this.groupNames = groupNames;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.message_company)).setText(groupNames.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
		}
		MessageContent message = children.get(groupPosition).get(childPosition);
		TextView sender = (TextView) convertView.findViewById(R.id.message_sender);
		sender.setText(message.getSendUserName());
		sender.setTextColor(context.getResources().getColor(
				message.isRead() ? R.color.hei_normal : R.color.hong_normal));
		((TextView) convertView.findViewById(R.id.message_content)).setText(message.getMessageContent());
		((TextView) convertView.findViewById(R.id.message_time)).setText(message.getMessageTime());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
