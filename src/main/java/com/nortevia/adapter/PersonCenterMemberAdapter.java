/*
 * Fills each company-member row with the member's id, name, phone and unfinished-task count. The
 * list can be swapped for search results through setList.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.entity.CompanyMember;

import java.util.List;

/**
 * 公司成员行：姓名、手机号、未完成任务数；隐藏的personcenter_company_member_id供点击时读取
 */
public class PersonCenterMemberAdapter extends RowAdapter<CompanyMember> {

	/** 行中没有操作，handler不使用 */
	public PersonCenterMemberAdapter(List<CompanyMember> list, Context context, Handler handler) {
		// Only the context and list reach the base class.
		super(context, list);
	}

	/** 搜索过滤时替换列表，调用方随后notifyDataSetChanged */
	public void setList(List<CompanyMember> list) {
		// The new list is used by reference; nothing redraws until the caller notifies the
		// adapter.
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.personcenter_company_member_item, convertView);
		// Every field is rewritten on each call, so a recycled row never keeps another member's
		// text. A null count appears as the word null through string concatenation.
		CompanyMember member = list.get(position);
		((TextView) convertView.findViewById(R.id.personcenter_company_member_id)).setText(member.getUserId());
		((TextView) convertView.findViewById(R.id.personcenter_company_member_name)).setText(member.getUserName());
		((TextView) convertView.findViewById(R.id.personcenter_company_member_phone)).setText(member.getPhone());
		((TextView) convertView.findViewById(R.id.personcenter_company_member_unfinished))
				.setText("未完成任务：" + member.getUnFinishedTaskNum());
		// The returned row carries the userId in its hidden id view, for click handlers to read.
		return convertView;
	}
}
