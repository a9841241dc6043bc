/*
 * Draws one wanted-list row per entry, showing name, overdue task count and poor-rating rate. It
 * reuses recycled rows through the base helper.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.WantedList;

import java.util.List;

/**
 * 通缉列表行：姓名、超时任务数、差评率
 */
public class WantedListAdapter extends RowAdapter<WantedList> {

	public WantedListAdapter(Context context, List<WantedList> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is reused when possible and every text view is overwritten.
		convertView = row(R.layout.wantedlist_item, convertView);
		WantedList wanted = list.get(position);
		((TextView) convertView.findViewById(R.id.wanted_name)).setText(wanted.getName());
		((TextView) convertView.findViewById(R.id.wanted_outTimeTaskNum)).setText(wanted.getOutTimeTaskNum());
		((TextView) convertView.findViewById(R.id.wanted_poorRate)).setText(wanted.getPoorRate());
		// Returns the filled row for this position.
		return convertView;
	}
}
