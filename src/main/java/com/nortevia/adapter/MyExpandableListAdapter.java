/*
 * Builds an expandable list of projects grouped by category, with group rows drawn by the shared
 * base class and child rows drawn by one ProjectAdapter per group. The constructor creates all the
 * per-group adapters once. getChildView then forwards each child to the adapter at its group
 * index.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nortevia.activity.R;
import com.nortevia.entity.Project;

import java.util.List;

/**
 * 按项目分类分组的项目列表；子项的行由ProjectAdapter生成（含projectId、principalId）
 */
public class MyExpandableListAdapter extends NamedGroupAdapter<Project> {
	/**
	 * One adapter per group, in the same order as children, so groupPosition indexes both.
	 */
	private ProjectAdapter[] childAdapters;

	public MyExpandableListAdapter(Context context, List<String> groupNames,
			List<List<Project>> children) {
		super(context, groupNames, children);
		// The array length comes from children, not groupNames, so the two lists must have the
		// same length or getChildView can index past the array.
		childAdapters = new ProjectAdapter[children.size()];
		for (int i = 0; i < children.size(); i++) {
			// 头像按负责人编号加载
			String[] principalIds = new String[children.get(i).size()];
			for (int j = 0; j < principalIds.length; j++) {
				// For a group of three projects, principalIds gets three entries in list order,
				// matching child positions 0 to 2.
				principalIds[j] = children.get(i).get(j).getPrincipalId();
			}
			childAdapters[i] = new ProjectAdapter(context, children.get(i), principalIds);
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return groupView(R.layout.workcenter_project_group, R.id.project_group_name, groupPosition, convertView);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The recycled convertView is passed straight through, so reuse is handled by the group's
		// ProjectAdapter.
		return childAdapters[groupPosition].getView(childPosition, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true for every child lets the list deliver child click events.
		return true;
	}
}
