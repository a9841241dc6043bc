/*
 * Renders DataDetailTask entries as read-only cards showing the content, expected date, name,
 * grade image, performer, priority and working hours, plus a nested list of the task's comments.
 * Each getView builds a fresh SimpleAdapter over the task's comment maps, installs it in the row's
 * inner ListView, and then passes that ListView to ViewUtil.setListViewHeightBasedOnChildren.
 * isEnabled returns false for every position, so the outer list treats no row as selectable or
 * clickable.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.DataDetailTask;
import com.nortevia.utils.ViewUtil;

import java.util.List;

public class DataDetailTasklistAdapter extends BaseAdapter {
	private List list;
	private Context context;
	
	
	public DataDetailTasklistAdapter(Context c, List list) {
		super();
		this.context = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the inflater does not apply the root's layout_*
			// attributes.
			convertView = LayoutInflater.from(context).inflate(R.layout.datadetailtask_item, null);
			
			holder.expectedDateTextView=(TextView) convertView.findViewById(R.id.data_detail_taskexpectedDate);
			holder.nameTextView=(TextView) convertView.findViewById(R.id.data_detail_taskName);
			holder.gradeImg=(ImageView) convertView.findViewById(R.id.data_detail_taskgrade);
			holder.performerUuserNameTextView=(TextView) convertView.findViewById(R.id.data_detail_taskperformerUuserName);
			holder.workingHoursTextView=(TextView) convertView.findViewById(R.id.data_detail_taskworkingHours);
			holder.contentTextView=(TextView) convertView.findViewById(R.id.data_detail_taskcontent);
			holder.priorityTextView=(TextView) convertView.findViewById(R.id.data_detail_taskpriority);
			holder.taskcommentslistView=(ListView) convertView.findViewById(R.id.data_detail_task_comments);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//非数值型属性
		holder.contentTextView.setText(((DataDetailTask) getItem(position)).getContent());
		holder.expectedDateTextView.setText(((DataDetailTask) getItem(position)).getExpectedDate());
		holder.nameTextView.setText(((DataDetailTask) getItem(position)).getName());
		
		String grade=((DataDetailTask) getItem(position)).getGrade();
		
		// Only "1" (good) and "2" (bad) set an image; any other grade leaves a recycled row's previous
		// image. A null grade throws.
		if(grade.equals("1")){
			holder.gradeImg.setBackgroundResource(R.drawable.grade1);
		}else if(grade.equals("2")){
			holder.gradeImg.setBackgroundResource(R.drawable.grade0);
		}
		
		holder.performerUuserNameTextView.setText(((DataDetailTask) getItem(position)).getPerformerUserName());
		holder.priorityTextView.setText(((DataDetailTask) getItem(position)).getPriority());
		
		//数值型属性
		holder.workingHoursTextView.setText(((DataDetailTask) getItem(position)).getWorkingHours());
		
		
		//评论功能
		SimpleAdapter adapter=new SimpleAdapter(context, 
				((DataDetailTask) getItem(position)).getTaskcomments(),R.layout.datadetail_taskitem_commentitem,
				new String[] {"content","time", "commentUser"}, 
				new int[] {R.id.data_detail_task_commentcontent,R.id.data_detail_task_commenttime, R.id.data_detail_task_commentuser});
		holder.taskcommentslistView.setAdapter(adapter);
		// Runs after setAdapter, so the helper works from this task's comments rather than those
		// of the task the recycled row showed before.
		ViewUtil.setListViewHeightBasedOnChildren(holder.taskcommentslistView);
		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Holds each child view found once at inflation, including the nested comments ListView, whose
	 * adapter is replaced on every bind.
	 */
	static class ViewHolder {
		
		TextView expectedDateTextView;
		TextView nameTextView;
		ImageView gradeImg;
		TextView performerUuserNameTextView;
		TextView workingHoursTextView;
		TextView contentTextView;
		TextView priorityTextView;
		ListView taskcommentslistView;
	}
}
