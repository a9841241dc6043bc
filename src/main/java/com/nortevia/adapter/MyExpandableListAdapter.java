package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.Project;

import java.util.List;

/**
 * 按项目分类分组的项目列表；子项的行由ProjectAdapter生成（含projectId、principalId）
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groupNames;
	private List<List<Project>> children;
	private ProjectAdapter[] childAdapters;

	public MyExpandableListAdapter(Context context, List<String> groupNames,
			List<List<Project>> children) {
		this.context = context;
		this.groupNames = groupNames;
		this.children = children;
		childAdapters = new ProjectAdapter[children.size()];
		for (int i = 0; i < children.size(); i++) {
			// 头像按负责人编号加载
			String[] principalIds = new String[children.get(i).size()];
			for (int j = 0; j < principalIds.length; j++) {
				principalIds[j] = children.get(i).get(j).getPrincipalId();
			}
			childAdapters[i] = new ProjectAdapter(context, children.get(i), principalIds);
		}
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
			convertView = LayoutInflater.from(context).inflate(R.layout.workcenter_project_group, null);
		}
		((TextView) convertView.findViewById(R.id.project_group_name)).setText(groupNames.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return childAdapters[groupPosition].getView(childPosition, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
