package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.WantedList;

import java.util.List;

/**
 * 通缉列表行：姓名、超时任务数、差评率
 */
public class WantedListAdapter extends BaseAdapter {
	private Context context;
	private List<WantedList> list;

	public WantedListAdapter(Context context, List<WantedList> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wantedlist_item, null);
		}
		WantedList wanted = list.get(position);
		((TextView) convertView.findViewById(R.id.wanted_name)).setText(wanted.getName());
		((TextView) convertView.findViewById(R.id.wanted_outTimeTaskNum)).setText(wanted.getOutTimeTaskNum());
		((TextView) convertView.findViewById(R.id.wanted_poorRate)).setText(wanted.getPoorRate());
		return convertView;
	}
}
