/*
 * Binds a list of CompanyScheme entries to rows of a list view, each showing the scheme image,
 * name, task count, use count and total work hours. Rows are recycled through a ViewHolder kept in
 * the row's tag, so every getView call rewrites all fields. Two tappable areas in each row post a
 * message to the Handler given at construction, carrying the scheme's ID and name under the keys
 * schemeId and schemeName. The what code is 4 for the directed-dispatch area and 5 for the details
 * area, and the receiving handler can tell the two apart only by that code.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.CompanyScheme;

import java.util.List;

public class CompanySchemeSchemeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference as given; getCount and getItem read it on every call, so changes to the
	 * caller's list show once the list view redraws.
	 */
	private List<CompanyScheme>list;
	/**
	 * Receives the click messages built in getView, so it must be non-null before any row is
	 * tapped.
	 */
	private Handler handler;
	
	public CompanySchemeSchemeAdapter(Context context, List<CompanyScheme> list,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler=handler;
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
		// The row index doubles as the ID, so IDs shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored by setTag below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.schemecenter_companyscheme_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.schemecenter_companyscheme_item_schemeImg);
			holder.schemeName = (TextView) convertView.findViewById(R.id.schemecenter_companyscheme_item_schemeName);
			holder.taskNum = (TextView) convertView.findViewById(R.id.schemecenter_companyscheme_item_taskNum);
			holder.useNum=(TextView)convertView.findViewById(R.id.schemecenter_companyscheme_item_useNum);
			holder.totalWorkHours=(TextView)convertView.findViewById(R.id.schemecenter_companyscheme_item_totalWorkHours);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setBackgroundResource(((CompanyScheme) getItem(position)).getImg());
		holder.schemeName.setText(((CompanyScheme) getItem(position)).getSchemeName());
		holder.taskNum.setText("任务数:"+((CompanyScheme) getItem(position)).getTaskNum());
		holder.useNum.setText("ʹ使用次数:"+((CompanyScheme) getItem(position)).getUseNum());
		holder.totalWorkHours.setText("总工时:"+((CompanyScheme) getItem(position)).getTotalWorkHours());
		RelativeLayout directofficelayout=(RelativeLayout)convertView.findViewById(R.id.schemecenter_companyscheme_item_directofficelayout);
		//定向下发单击响应
		directofficelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is fetched at tap time using the captured position, so the message
				// describes whatever entry sits at that index when the user taps, not necessarily
				// the one shown at bind time.
				String schemeId=((CompanyScheme) getItem(position)).getSchemeId();
				String schemeName=((CompanyScheme) getItem(position)).getSchemeName();
				Message msg=new Message();
				Bundle data=new Bundle();
				data.putString("schemeId", schemeId);
				data.putString("schemeName", schemeName);
				msg.setData(data);
				msg.what=4;
				handler.sendMessage(msg);
			}
			
		});
		RelativeLayout detaiedlayout=(RelativeLayout)convertView.findViewById(R.id.schemecenter_companyscheme_item_detaiedlayout);		//查看详情单击响应
		// Builds the same payload as the listener above; only what = 5 differs, and that code is
		// all the handler can use to choose an action.
		detaiedlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String schemeId=((CompanyScheme) getItem(position)).getSchemeId();
				String schemeName=((CompanyScheme) getItem(position)).getSchemeName();
				Message msg=new Message();
				Bundle data=new Bundle();
				data.putString("schemeId", schemeId);
				data.putString("schemeName", schemeName);
				msg.setData(data);
				msg.what=5;
				handler.sendMessage(msg);
			}
			
		});
		
		return convertView;
	}
	static class ViewHolder {
		ImageView img;
		TextView projectClassName;
		TextView schemeName;
		TextView taskNum;
		TextView useNum;
		TextView totalWorkHours;
	}
}
