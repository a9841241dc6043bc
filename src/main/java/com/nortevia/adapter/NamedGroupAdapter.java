/*
 * Base for the expandable lists, where each group has a name and a list of items. It answers group
 * and child counts, items and ids from two parallel lists held by reference. It also gives
 * subclasses a helper that fills a group row's name.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 可展开列表：每组一个名称和该组的子项
 */
public abstract class NamedGroupAdapter<T> extends BaseExpandableListAdapter {
	protected Context context;
	protected List<String> groupNames;
	protected List<List<T>> children;

	/**
	 * The lists are stored as given, not copied, so later edits by the caller show up after
	 * notifyDataSetChanged.
	 */
	public NamedGroupAdapter(Context context, List<String> groupNames, List<List<T>> children) {
		this.context = context;
		this.groupNames = groupNames;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		// The group count follows groupNames, so children needs an entry at every group index.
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
		// Ids are plain positions, so they shift whenever groups are inserted or removed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids are positions and do not follow an item when the data changes.
		return false;
	}

	/** 组行：在布局的文本框中显示组名 */
	protected View groupView(int layout, int nameId, int groupPosition, View convertView) {
		// The layout is inflated only when the list offers no view to recycle; a recycled row just
		// gets its name text overwritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		((TextView) convertView.findViewById(nameId)).setText(groupNames.get(groupPosition));
		return convertView;
	}
}
