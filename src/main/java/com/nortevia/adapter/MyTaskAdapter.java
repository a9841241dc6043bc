/*
 * Lists ProjectTask entries as mytask_item rows with task ID, project ID, name and planned start
 * and end times, colouring the text by whether the task has timed out. Each row's complete action
 * forwards its position to an OnDeleteListioner set through setOnDeleteListioner; without one,
 * taps are ignored. setList swaps the data without notifying observers, so the caller must also
 * call notifyDataSetChanged.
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
import com.nortevia.utils.OnDeleteListioner;

import java.util.List;

public class MyTaskAdapter extends BaseAdapter {

	private List<ProjectTask> list;
	private Context context;
	/**
	 * Optional: null until setOnDeleteListioner is called. It is read when the tap happens, so a
	 * listener set later still receives taps from rows bound earlier.
	 */
	private OnDeleteListioner mOnDeleteListioner;
	
	public MyTaskAdapter(Context c, List<ProjectTask> list) {
		super();
		this.context = c;
		this.list = list;
	}
	
	public void setList(List<ProjectTask> list){
		this.list = list;
	}
	
	public void setOnDeleteListioner(OnDeleteListioner li){
		this.mOnDeleteListioner = li;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mytask_item, null);
			holder.taskId = (TextView) convertView.findViewById(R.id.task_id);
			holder.projectId = (TextView) convertView.findViewById(R.id.project_id);
			holder.taskName = (TextView) convertView.findViewById(R.id.task_name);
			holder.planTime=(TextView)convertView.findViewById(R.id.plan_time);
			holder.startTime=(TextView)convertView.findViewById(R.id.plan_start_time);
			holder.endTime=(TextView)convertView.findViewById(R.id.plan_end_time);
			holder.taskComplete=(TextView)convertView.findViewById(R.id.complete_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set all four colours, which resets a recycled row that last showed a
		// timed-out task; without the else branch an on-time task would keep hong_normal.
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
		holder.taskId.setText(list.get(position).getTaskId());
		holder.projectId.setText(list.get(position).getProjectId());
		holder.taskName.setText(list.get(position).getTaskName());
		holder.startTime.setText(list.get(position).getPlan_start_time());
		holder.endTime.setText(list.get(position).getPlan_end_time());
		
		// Passes the position captured at bind time, not the task itself; if the list changes
		// before the next bind, that position may point at a different task.
		View.OnClickListener completeListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {  
					mOnDeleteListioner.onDelete(position);  
	            }  
			}
		};
		holder.taskComplete.setOnClickListener(completeListener);
		return convertView;
	}
	static class ViewHolder {
		TextView taskId;
		TextView projectId;
		TextView taskName;
		TextView planTime;
		TextView startTime;
		TextView endTime;
		TextView taskComplete;
	}
}
