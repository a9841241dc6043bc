/*
 * Lists project members with their id, name and an avatar loaded from download_userImg plus the
 * user id. Taps on a row's delete view are reported to an OnDeleteListioner along with the row
 * position. Rows are recycled through a viewHolder stored in each view's tag, and setDelete and
 * isDelete store and return a flag for callers.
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
import com.nortevia.activity.R;
import com.nortevia.base.QHApplication;
import com.nortevia.entity.ProjectMember;
import com.nortevia.utils.OnDeleteListioner;

import java.util.List;
import com.nortevia.utils.UrlAddress;

public class ProjectMemberAdapter extends BaseAdapter {
	
	private List<ProjectMember> list;
	private Context context;
	private boolean delete = false;
	
	private OnDeleteListioner mOnDeleteListioner;
	
	public ProjectMemberAdapter(List<ProjectMember> list,Context context) {
		this.list = list;
		this.context = context;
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
		// A new row is inflated with a null parent and its views are cached; a recycled row reuses
		// the holder in its tag.
		if(convertView == null){
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.projectmember_item, null);
			holder.member_id = (TextView)convertView.findViewById(R.id.associatedUser_id);
			holder.member_name = (TextView) convertView.findViewById(R.id.associatedUser_name);
			holder.member_img = (ImageView) convertView.findViewById(R.id.associatedUser_img);
			holder.member_del = (TextView) convertView.findViewById(R.id.member_delete);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		holder.member_id.setText(((ProjectMember)getItem(position)).getUserId());
		holder.member_name.setText(((ProjectMember)getItem(position)).getUserName());
		
		// A new listener is created on each bind so that it captures this row's position. The null
		// check runs at tap time, so taps are ignored until setOnDeleteListioner has been called.
		View.OnClickListener mOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		};
		holder.member_del.setOnClickListener(mOnClickListener);
		// For user id "42" the URL is download_userImg+"42". The shared options and animation
		// listener come from QHApplication.application, which must already be set.
		ImageLoader.getInstance().displayImage(UrlAddress.download_userImg+list.get(position).getUserId(), holder.member_img, 
				QHApplication.application.getOptions(), QHApplication.application.getAnimateFirstListener());
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class viewHolder{
		TextView member_id;	//成员编号
		TextView member_name; //成员名字
		ImageView member_img;	//用户头像
		TextView member_del;	
	}

}
