/*
 * Binds CompanyScheme entries to datacenter_item rows showing the scheme image, ID, name, task
 * count and total work hours, reusing child views through a ViewHolder kept in each row's tag. The
 * adapter attaches no click handling to its rows. setList replaces the backing list without
 * redrawing, so callers pair it with notifyDataSetChanged.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.CompanyScheme;

import java.util.List;

public class DataCenterAdapter extends BaseAdapter {

	private Context context;
	private List<CompanyScheme> list;
	private Handler handler;
	
	public DataCenterAdapter(Context c, List<CompanyScheme> list,Handler handler) {
		super();
		this.context = c;
		this.list = list;
		this.handler = handler;
	}
	
	/**
	 * Does not notify observers; until notifyDataSetChanged is called, the list view keeps its
	 * previous count while reading items from the new list.
	 */
	public void setList(List list){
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.datacenter_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.datacenter_item_schemeImg);
			holder.schemeId = (TextView) convertView
					.findViewById(R.id.schemeId);
			holder.schemeName = (TextView) convertView
					.findViewById(R.id.datacenter_item_schemeName);
			holder.taskNum = (TextView) convertView
					.findViewById(R.id.datacenter_item_taskNum);
			holder.totalWorkHours = (TextView) convertView
					.findViewById(R.id.datacenter_item_totalWorkHours);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//非数值型属性
		holder.img.setBackgroundResource(((CompanyScheme) getItem(position)).getImg());
		// Reads the list directly where neighbouring lines use getItem; both return the same
		// entry.
		holder.schemeId.setText(list.get(position).getSchemeId());
		holder.schemeName.setText(((CompanyScheme) getItem(position)).getSchemeName());
		
		//数值型属性
		holder.taskNum.setText("任务数:"+((CompanyScheme) getItem(position)).getTaskNum());
		holder.totalWorkHours.setText("总工时:"+((CompanyScheme) getItem(position)).getTotalWorkHours());
		
		return convertView;
	}
	static class ViewHolder {
		ImageView img;
		TextView schemeId;
		TextView schemeName;
		TextView taskNum;
		TextView totalWorkHours;
	}
}
