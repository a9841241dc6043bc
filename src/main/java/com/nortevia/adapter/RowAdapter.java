/*
 * Shared base for one-column list adapters. It holds the data list and answers count, item and id
 * by position. It also lends subclasses a helper that reuses or inflates a row view.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的共同部分：一列数据，每行由子类从布局生成
 */
public abstract class RowAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public RowAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an item when the list changes.
		return position;
	}

	/** 复用的行，或从布局新建的行 */
	protected View row(int layout, View convertView) {
		// Inflating with a null root means the row's own layout params from XML are not tied to a
		// parent.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, null);
	}
}
