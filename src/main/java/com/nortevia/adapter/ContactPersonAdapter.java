/*
 * Lists ContactPerson entries grouped under letter headers, with a name, a phone number and an
 * invite button on each row, and acts as a SectionIndexer. getView shows a row's catalog header
 * only when that row is the first in the list carrying its section letter, which it finds by
 * pairing getSectionForPosition with getPositionForSection. If rows with equal letters are not
 * adjacent, only the earliest of them gets a header. Tapping invite on an uninvited contact sends
 * the Handler a message with what = 1, holding the phone under invitePhone.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.ContactPerson;

import java.util.List;

public class ContactPersonAdapter extends BaseAdapter implements
SectionIndexer {

	private List<ContactPerson> list;
	private Context context;
	private Handler handler;
	
	public static class viewHolder{
		TextView catalogText;
		TextView inviteMember_name;
		TextView inviteMember_phone;
		RelativeLayout invite_layout;
		TextView isInvited;
	}
	
	public ContactPersonAdapter(Context context, List<ContactPerson> list,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler=handler;
	}

	/**
	 * Swaps in the new list and calls notifyDataSetChanged, so the list view redraws from it at
	 * once.
	 */
	public void updateListView(List<ContactPerson> list) {
		this.list = list;
		notifyDataSetChanged();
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
		viewHolder holder = null;
		if (convertView == null) {
			holder=new viewHolder();
			convertView=(LinearLayout)LayoutInflater.from(context).inflate(
					R.layout.contactlist_item, null);
			holder.catalogText=(TextView)convertView.findViewById(R.id.catalog);
			holder.inviteMember_name=(TextView)convertView.findViewById(R.id.inviteMember_name);
			holder.inviteMember_phone=(TextView)convertView.findViewById(R.id.inviteMember_phone);
			holder.invite_layout=(RelativeLayout)convertView.findViewById(R.id.invite_layout);
			holder.isInvited=(TextView)convertView.findViewById(R.id.invite_text);
			convertView.setTag(holder);
		}else{
			holder=(viewHolder)convertView.getTag();
		}
		// Example: sort letters A, A, B give sections 65, 65, 66. Position 1 finds the first 'A'
		// at 0, not 1, so its header is hidden, while positions 0 and 2 show theirs.
		int checkSection=getSectionForPosition(position);
		if(position==getPositionForSection(checkSection)){
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setText(list.get(position).getSortLetters());
		}else{
			holder.catalogText.setVisibility(View.GONE);
		}
		holder.inviteMember_name.setText(list.get(position).getName());
		holder.inviteMember_phone.setText(list.get(position).getPhone());
		if(list.get(position).isInvited()){
			holder.isInvited.setText("已邀请");
			// a recycled row may still carry the listener of an uninvited contact
			holder.invite_layout.setOnClickListener(null);
		}else{
			holder.isInvited.setText("邀请");
			holder.invite_layout.setOnClickListener(new OnClick(list.get(position).getPhone()));
		}
		return convertView;
	}
	
	private class OnClick implements View.OnClickListener{
		
		private String invitePhone;

		public OnClick(String invitePhone) {
			super();
			this.invitePhone = invitePhone;
		}
		
		@Override
		public void onClick(View v) {
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("invitePhone", invitePhone);
			message.setData(bundle);
			message.what=1;
			handler.sendMessage(message);
		}
		
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw first char code, not upper-cased; an empty sort-letters string throws
		// here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and compares each upper-cased first letter with the section code, so
		// each bound row costs a pass over the list; -1 means no match, which hides the header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
