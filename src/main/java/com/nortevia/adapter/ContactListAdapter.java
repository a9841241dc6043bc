/*
 * Shows Person contacts as rows with a name, one phone number and an invite button whose label
 * follows the contact's invited flag ("已邀请" once invited, "邀请" otherwise). Tapping the button of
 * an uninvited contact sends the Handler a message with what = 1 and that contact's first phone
 * number under the key invitePhone. Invited contacts get no listener, so taps on their button do
 * nothing.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.Person;

import java.util.Iterator;
import java.util.List;

public class ContactListAdapter extends BaseAdapter{

	public static class viewHolder{
		TextView inviteMember_name;
		TextView inviteMember_phone;
		RelativeLayout invite_layout;
		TextView isInvited;
	}
	
	private Context context;
	private List<Person> list;
	private Handler handler;

	public ContactListAdapter(Context context, List<Person> list,
			Handler handler) {
		super();
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder=null;
		if(convertView==null){
			holder=new viewHolder();
			// The cast requires the root of contactlist_item to be a LinearLayout; any other root
			// type throws ClassCastException.
			convertView=(LinearLayout)LayoutInflater.from(context).inflate(
					R.layout.contactlist_item, null);
			holder.inviteMember_name=(TextView)convertView.findViewById(R.id.inviteMember_name);
			holder.inviteMember_phone=(TextView)convertView.findViewById(R.id.inviteMember_phone);
			holder.invite_layout=(RelativeLayout)convertView.findViewById(R.id.invite_layout);
			holder.isInvited=(TextView)convertView.findViewById(R.id.invite_text);
			convertView.setTag(holder);
		}else {
			holder=(viewHolder)convertView.getTag();
		}
		holder.inviteMember_name.setText(list.get(position).getName());
		
		// The loop breaks after its first pass, so only the first phone is shown; with an empty
		// phone list nothing is set, and a recycled row keeps the previous contact's number.
		Iterator<String> iterator=list.get(position).getPhone().iterator();
		while(iterator.hasNext()){
			String phone=iterator.next();
			holder.inviteMember_phone.setText(phone);
			break;
		}
		if(list.get(position).isInvited()){
			holder.isInvited.setText("已邀请");
			// a recycled row may still carry the listener of an uninvited contact
			holder.invite_layout.setOnClickListener(null);
		}else{
			holder.isInvited.setText("邀请");
			// Both calls here index 0 directly, so an uninvited person with no phones throws
			// IndexOutOfBoundsException.
			Log.e("person phone", list.get(position).getPhone().get(0));
			holder.invite_layout.setOnClickListener(new onClick(list.get(position).getPhone().get(0)));
		}
		return convertView;
	}

	/**
	 * Captures the phone when the row is bound, so a later tap reports the number of the contact
	 * displayed at that time.
	 */
	private class onClick implements View.OnClickListener{
		private String invitePhone;
		
		public onClick(String invitePhone) {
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
}
