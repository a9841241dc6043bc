/*
 * Displays projects in a list, where each row shows the principal's id and name, the project name
 * and id, a progress bar, and a user image loaded with Universal Image Loader. The list and the
 * imageUrls array run in parallel, and a row's position indexes both, so the array must have an
 * entry for every list position. setList replaces both references together. Rows are recycled
 * through a ViewHolder kept in each view's tag.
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
import com.nortevia.entity.Project;
import com.nortevia.utils.CustomProgressBar;

import java.util.List;
import com.nortevia.utils.UrlAddress;

/**项目列表BaseAdapter 
*/public class ProjectAdapter extends BaseAdapter{
	private Context context;
	/**
	 * A raw List: getView casts each entry to Project, so any element that is not a Project throws
	 * ClassCastException when its row is bound.
	 */
	private List list;
	/**
	 * Indexed by the same position as list; an array shorter than the list throws
	 * ArrayIndexOutOfBoundsException when a later row is bound.
	 */
	private String[] imageUrls;
	
	private String flag="";
	public ProjectAdapter(Context c,List list,String[] url) {
		this.context = c;
		this.list = list;
		this.imageUrls = url;
	}
	
	/**
	 * Only the references are swapped; url runs parallel to the new list. The caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setList(List list,String[] url){
		this.list = list;
		this.imageUrls = url;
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
		ViewHolder holder;
		// A new row is inflated with a null parent and its views are cached; a recycled row reuses
		// the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.workcenter_project_item, null);
			holder.principalId = (TextView) convertView.findViewById(R.id.principalId);//负责人的id
			holder.principal = (TextView) convertView.findViewById(R.id.principal);//负责人姓名
			holder.projectName = (TextView) convertView.findViewById(R.id.projectName);
			holder.projectId = (TextView) convertView.findViewById(R.id.projectId);
			holder.pb = (CustomProgressBar) convertView.findViewById(R.id.pb);
			holder.img = (ImageView) convertView.findViewById(R.id.user_img);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.principalId.setText(((Project)getItem(position)).getPrincipalId());//负责人id
		holder.principal.setText(((Project)getItem(position)).getPrincipal());//负责人姓名
		holder.projectName.setText(((Project)getItem(position)).getProjectName());
		holder.projectId.setText(((Project)getItem(position)).getProjectId());
		holder.pb.setProgress(((Project)getItem(position)).getProjectSchedule());
		
		// The URL is the download_userImg prefix followed by the array entry at the same position,
		// so entry "u1" loads download_userImg+"u1". The display options and the first-show
		// animation listener come from QHApplication.application, which must already be
		// initialised.
		ImageLoader.getInstance().displayImage(UrlAddress.download_userImg+imageUrls[position], holder.img, 
				QHApplication.application.getOptions(), QHApplication.application.getAnimateFirstListener());
		return convertView;
	}
	
	static class ViewHolder{
		TextView principalId;  //负责人的id
		TextView principal;  //负责人的姓名
		TextView projectName;//项目名称
		TextView projectId;		//项目编号
		TextView projectClass; //项目分类编号
		CustomProgressBar pb;	//项目进度
		ImageView img;	//用户头像
	}
}
