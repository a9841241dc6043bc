/*
 * Binds a list of CompanyScheme rows into recycled item views and turns taps on two regions of
 * each row into Handler messages. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the row's tag, and then fills the image and texts from the list entry at
 * that position. For each bound row it attaches listeners that post a Message whose Bundle carries
 * schemeId and schemeName, with what set to 4 for one region and 5 for the other. Every row
 * reports itself as disabled, so the two inner layouts are the only tap targets. The list and
 * handler are the caller's own objects, held by reference.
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

/**项目经验积累方案列表BaseAdapter*/
public class PEFSchemeAdapter extends BaseAdapter {
	
	/**
	 * Read by getCount, getItem, getView and, at tap time, by the click listeners, so changes the
	 * caller makes show up only after notifyDataSetChanged.
	 */
	private List<CompanyScheme> list;
	private Context context;
	/**
	 * Receives the what 4 and what 5 messages from row taps; it is called directly, so it must be
	 * non-null by the time a row is tapped.
	 */
	private Handler handler;
	
	public PEFSchemeAdapter(Context c,List<CompanyScheme> list,Handler handler) {
		this.context = c;
		this.list = list;
		this.handler = handler;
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
		ViewHolder holder;
		// A new row is inflated and its views looked up once; a recycled row gets its holder back
		// from the tag and skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.schemecenter_pef_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.schemecenter_pef_item_schemeImg);
			holder.schemeName = (TextView) convertView.findViewById(R.id.schemecenter_pef_item_schemeName);
			holder.taskNum = (TextView) convertView.findViewById(R.id.schemecenter_pef_item_taskNum);
			holder.useNum = (TextView) convertView.findViewById(R.id.schemecenter_pef_item_useNum);
			holder.totalWorkHours = (TextView) convertView.findViewById(R.id.schemecenter_pef_item_totalWorkHours);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getImg is used as a drawable resource id and set as the background, not as image
		// content.
		holder.img.setBackgroundResource(list.get(position).getImg());
		holder.schemeName.setText(list.get(position).getSchemeName());
		holder.taskNum.setText("任务数:" + list.get(position).getTaskNum());
		holder.useNum.setText("\u02b9使用次数:" + list.get(position).getUseNum());
		holder.totalWorkHours.setText("总工时:" + list.get(position).getTotalWorkHours());
		//点击后向handler发送what=4的消息
		RelativeLayout directofficelayout = (RelativeLayout)convertView.findViewById(R.id.schemecenter_pef_item_directofficelayout);
		// A fresh listener is attached on every bind so it captures the current position; a
		// recycled row therefore sends the data of the entry it now shows, not of the entry it was
		// first built for.
		directofficelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String schemeId = list.get(position).getSchemeId();
				String schemeName = list.get(position).getSchemeName();
				
				//传递schemeId 和 schemeName
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("schemeId", schemeId);
				bundle.putString("schemeName", schemeName);
				msg.setData(bundle);
				// The what value of 4 is the only thing that tells this tap apart from a
				// detail-region tap, which sends 5 with the same Bundle.
				msg.what = 4;
				handler.sendMessage(msg);
				
			}
		});
		//点击后向handler发送what=5的消息
		RelativeLayout detaiedlayout = (RelativeLayout) convertView.findViewById(R.id.schemecenter_pef_item_detaiedlayout);
		// Builds the same payload as the listener above, differing only in what (5 instead of 4).
		detaiedlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                //取出Item中的数据 
                String schemeId = list.get(position).getSchemeId();
                String schemeName = list.get(position).getSchemeName();
                
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("schemeId", schemeId);
                bundle.putString("schemeName", schemeName);
                msg.setData(bundle);
                msg.what = 5;
                handler.sendMessage(msg);		
			}
		});
		return convertView;
	}

	//禁用状态
	@Override
	public boolean areAllItemsEnabled() {
	
		// Returning false tells the ListView that not every row is enabled; together with
		// isEnabled returning false, this turns off row selection and item clicks.
		return false;
	}
	
	//每一项都不可选中
	@Override
	public boolean isEnabled(int position) {
	
		return false;
	}

	/**
	 * One instance per inflated row, kept in the row's tag so later binds reuse it.
	 */
	static class ViewHolder{
		ImageView img;//方案图片
		TextView schemeName;	//方案名
		TextView taskNum;		//任务数
		TextView useNum;		//使用次数
		TextView totalWorkHours; //总共用时
	}

}
