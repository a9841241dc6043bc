/*
 * Renders a project's task list: it labels and colours each row by task status and timeout, shows
 * the performer's avatar, and forwards taps on a row's delete view to an OnDeleteListioner along
 * with the row position. Status "1" gets the in-progress suffix and green text, or red text when
 * isTimeOut is true; statuses "2" and "0" get their own suffixes and black text. The avatar comes
 * from a bitmap cached on the task when one exists, and otherwise from the network via
 * ImageLoader, keyed by the performer id. Rows are recycled through viewHolder, so every bind
 * rewrites texts, colours and the listener.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nortevia.activity.R;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.ProjectTask;
import com.nortevia.utils.OnDeleteListioner;

import java.util.List;
import com.nortevia.utils.UrlAddress;

/**项目详情页面任务列表BaseAdapter*/
public class ProjectDetailAdapter extends BaseAdapter {
	
	public List<ProjectTask> list;
	public Context context;
	
	private boolean delete = false;
	
	private OnDeleteListioner mOnDeleteListioner;
	
	/**
	 * Suffixes indexed by status code: "0" uses index 0, "1" uses 1 and "2" uses 2.
	 */
	private String[] taskStatusList = {"(未派发)","(进行中)","(已完成)"};
	private String  principalId;//负责人ID
	private String currentUserId;
	
	public ProjectDetailAdapter(List<ProjectTask> list,Context context,String principalId,String currentUserId) {
		this.list = list;
		this.context = context;
		this.principalId = principalId;
		this.currentUserId = currentUserId;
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
	
	public void setDelete(boolean is){
		this.delete = is;
	}
	
	public boolean isDelete(){
		return this.delete;
	}
	
	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner){
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.projectdetail_item, null);
			holder.taskId = (TextView)convertView.findViewById(R.id.task_id);	//任务ID
			holder.taskName = (TextView) convertView.findViewById(R.id.task_name);	//任务名
			holder.plan_start_time = (TextView) convertView.findViewById(R.id.plan_start_time);	//计划开始时间
			holder.plan_end_time = (TextView) convertView.findViewById(R.id.plan_end_time);		//计划结束时间
			holder.taskPerformer = (TextView) convertView.findViewById(R.id.task_performer);	//任务执行人
			holder.performerBitmap = (ImageView) convertView.findViewById(R.id.task_performer_img);//任务执行人图片
			holder.projectDel  = (TextView) convertView.findViewById(R.id.delete_action);
			convertView.setTag(holder);
		}else {
			holder = (viewHolder) convertView.getTag();
		}
		//taskName 、 拼接任务状态
		if(((ProjectTask)getItem(position)).getTaskStatus().equals("1")){
			holder.taskName.setText(((ProjectTask)getItem(position)).getTaskName()+"  "+taskStatusList[1]);
			//是否超时为否
			if(!((ProjectTask)getItem(position)).isTimeOut()){
				holder.taskName.setTextColor(context.getResources().getColorStateList(R.color.green_normal));
				holder.plan_start_time.setTextColor(context.getResources().getColorStateList(R.color.green_normal));
				holder.plan_end_time.setTextColor(context.getResources().getColorStateList(R.color.green_normal));
				holder.taskPerformer.setTextColor(context.getResources().getColorStateList(R.color.green_normal));
			}else{ //超时为是，显示红色
				holder.taskName.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
				holder.plan_start_time.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
				holder.plan_end_time.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
				holder.taskPerformer.setTextColor(context.getResources().getColorStateList(R.color.hong_normal));
			}
		}else{
			// Statuses "2" and "0" get their suffix here, and both, like any other value, fall
			// through to black text.
			if(((ProjectTask)getItem(position)).getTaskStatus().equals("2")){
				holder.taskName.setText(((ProjectTask)getItem(position)).getTaskName()+"  "+taskStatusList[2]);
			}else if(((ProjectTask)getItem(position)).getTaskStatus().equals("0")){
				holder.taskName.setText(((ProjectTask)getItem(position)).getTaskName()+"  "+taskStatusList[0]);
			}
			// Colours are set on every bind because a recycled row may still carry the green or
			// red of an earlier task.
			holder.taskName.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
			holder.plan_start_time.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
			holder.plan_end_time.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
			holder.taskPerformer.setTextColor(context.getResources().getColorStateList(R.color.hei_normal));
		}
		holder.taskId.setText(((ProjectTask)getItem(position)).getTaskId());
		holder.plan_start_time.setText(((ProjectTask)getItem(position)).getPlan_start_time());
		holder.plan_end_time.setText(((ProjectTask)getItem(position)).getPlan_end_time());
		holder.taskPerformer.setText(((ProjectTask)getItem(position)).getTaskPerformer());
		
		// A bitmap already held on the task takes priority; only when it is null is the avatar
		// fetched from download_userImg plus the performer id, e.g. id "7" loads
		// download_userImg+"7".
		if(((ProjectTask)getItem(position)).getPerformerBitmap() == null){
			// The ImageView is wrapped in an ImageViewAware before it is handed to the loader.
			ImageAware imageAware = new ImageViewAware(holder.performerBitmap, false); // wrap ImageView 
			ImageLoader.getInstance().displayImage(UrlAddress.download_userImg+((ProjectTask)getItem(position)).getTaskPerformerId(), 
					imageAware, QHApplication.application.getOptions(), QHApplication.application.getAnimateFirstListener());
			
		}else{
			holder.performerBitmap.setImageBitmap(((ProjectTask)getItem(position)).getPerformerBitmap());
		}
		
		// A new listener is created per bind and captures the final position. mOnDeleteListioner
		// is checked at tap time, so a listener registered after binding still receives taps, and
		// taps with none registered do nothing.
		View.OnClickListener mOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		};
		holder.projectDel.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	public static class viewHolder{
		TextView taskId;  //任务ID
		TextView taskName;//任务名称
		TextView plan_start_time;//计划开始时间
		TextView plan_end_time;	//计划结束时间
		TextView taskPerformer; 	//任务执行人
		TextView taskStatus;	//任务状态
		ImageView performerBitmap;	//执行人图片
		TextView projectDel;
	}

}
