/*
 * Shows unfinished ProjectTask entries as nofinishedtask_item rows with the task name and planned
 * start and end times, colouring them by the task's timeout flag. The adapter attaches no click
 * listeners of its own. setList replaces the data without notifying, so callers must follow it
 * with notifyDataSetChanged.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.ProjectTask;

import java.util.List;

public class NoFinishedTaskAdapter extends BaseAdapter {

	private List<ProjectTask> list;
	private Context context;
	
	public NoFinishedTaskAdapter(Context c, List<ProjectTask> list) {
		super();
		this.context = c;
		this.list = list;
	}
	
	public void setList(List<ProjectTask> list){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nofinishedtask_item, null);
			holder.taskName = (TextView) convertView.findViewById(R.id.task_name);
			holder.planTime=(TextView)convertView.findViewById(R.id.plan_time);
			holder.startTime=(TextView)convertView.findViewById(R.id.plan_start_time);
			holder.endTime=(TextView)convertView.findViewById(R.id.plan_end_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Colours are set in both branches so a recycled row never carries over the previous
		// task's colour; for example, a row that showed a timed-out task and is rebound to an
		// on-time one returns to hei_normal.
		if(list.get(position).isTimeOut()){
			holder.taskName.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
			holder.planTime.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
			holder.startTime.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
			holder.endTime.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
		} else {
			holder.taskName.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
			holder.planTime.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
			holder.startTime.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
			holder.endTime.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
		}
		// Text is rewritten on every bind for the same reason; planTime only has its colour set
		// here, so its text comes from the layout.
		holder.taskName.setText(list.get(position).getTaskName());
		holder.startTime.setText(list.get(position).getPlan_start_time());
		holder.endTime.setText(list.get(position).getPlan_end_time());
		return convertView;
	}
	static class ViewHolder {
		TextView taskId;
		TextView taskName;
		TextView planTime;
		TextView startTime;
		TextView endTime;
	}
}
