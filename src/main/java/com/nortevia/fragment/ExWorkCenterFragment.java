/*
 * Shows a placeholder page titled with the work centre name in guest mode, using the shared
 * ex_center layout.
 */
package com.nortevia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.base.BaseFragment;

/**
 * 体验模式：工作中心的预览（未登录，不请求数据）
 */
public class ExWorkCenterFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built fresh on each call, with a null root.
		View view = inflater.inflate(R.layout.ex_center, null);
		((TextView) view.findViewById(R.id.ex_center_name)).setText("工作中心");
		return view;
	}
}
