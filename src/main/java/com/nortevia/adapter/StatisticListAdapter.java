package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.StatisticList;

import java.util.List;

/**
 * 绩效汇总行：姓名、任务总数、未完成数、好评数
 */
public class StatisticListAdapter extends BaseAdapter {
	private Context context;
	private List<StatisticList> list;

	public StatisticListAdapter(Context context, List<StatisticList> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.statisticlist_item, null);
		}
		StatisticList statistic = list.get(position);
		((TextView) convertView.findViewById(R.id.statistic_name)).setText(statistic.getName());
		((TextView) convertView.findViewById(R.id.statistic_totalTaskNum)).setText(statistic.getTotalTaskNum());
		((TextView) convertView.findViewById(R.id.statistic_noCompleteTask)).setText(statistic.getNoCompleteTask());
		((TextView) convertView.findViewById(R.id.statistic_praise)).setText(statistic.getPraise());
		return convertView;
	}
}
