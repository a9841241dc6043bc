/*
 * Draws one statistics row per list entry, showing name, total tasks, unfinished tasks and praise
 * count. It reuses recycled rows through the base helper.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.StatisticList;

import java.util.List;

/**
 * 绩效汇总行：姓名、任务总数、未完成数、好评数
 */
public class StatisticListAdapter extends RowAdapter<StatisticList> {

	public StatisticListAdapter(Context context, List<StatisticList> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is reused when possible; all four text views are set below so no old values
		// remain.
		convertView = row(R.layout.statisticlist_item, convertView);
		// The entry at this position supplies every value; position must be below getCount.
		StatisticList statistic = list.get(position);
		((TextView) convertView.findViewById(R.id.statistic_name)).setText(statistic.getName());
		((TextView) convertView.findViewById(R.id.statistic_totalTaskNum)).setText(statistic.getTotalTaskNum());
		((TextView) convertView.findViewById(R.id.statistic_noCompleteTask)).setText(statistic.getNoCompleteTask());
		((TextView) convertView.findViewById(R.id.statistic_praise)).setText(statistic.getPraise());
		// The view is returned whether it was recycled or newly inflated.
		return convertView;
	}
}
