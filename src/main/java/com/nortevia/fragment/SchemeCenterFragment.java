/*
 * Builds the scheme centre screen, which is a ViewPager of four scheme-list fragments tied to a
 * RadioGroup through FragmentViewPagerAdapter. Before the pager is set up, init reaches into the
 * host activity's header to set the title and hide the dropdown and class bar, so those views must
 * already exist. setData fills the page list in display order. The pager adapter uses the child
 * fragment manager, so the pages are nested fragments of this one.
 */
package com.nortevia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.adapter.FragmentViewPagerAdapter;
import com.nortevia.base.BaseFragment;

import java.util.ArrayList;

/**
 * 实现方案中心 4个Fragment
 * 
 */
public class SchemeCenterFragment extends BaseFragment {
	private RadioGroup radiogroup;
	private FragmentViewPagerAdapter adapter;
	private ViewPager viewPager;
	
	private View view;
	/**
	 * Page order follows insertion order in setData.
	 */
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	
	private TextView textView;
	private ImageView dropdownImageView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.schemecenter, null);
		// init calls findViewById on the activity, not on this view, so the host layout must
		// contain the header views.
		init();
		radiogroup = (RadioGroup) view.findViewById(R.id.scheme_center_radiogroup);
		viewPager = (ViewPager) view.findViewById(R.id.scheme_center_viewPager);
		// 添加子页面
		setData();
		// init viewPager pageradapter
		adapter = new FragmentViewPagerAdapter(getChildFragmentManager(),
				viewPager, list, radiogroup);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener());
		return view;
	}

	/**
	 * 添加方案中心的各个子页面
	 */
	private void setData() {
		SchemeCenterSPEF s1 = new SchemeCenterSPEF();
		SchemeCenterPEF s2 = new SchemeCenterPEF();
		SchemeCenterMPEF s3 = new SchemeCenterMPEF();
		SchemeCenterCompanyScheme s4 = new SchemeCenterCompanyScheme();
		
		// Clearing first means a repeated onCreateView replaces the pages instead of appending
		// four more.
		list.clear();
		list.add(s1);
		list.add(s2);
		list.add(s3);
		list.add(s4);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Set the shared header title, disable its click area, and hide the dropdown and the class
		// bar that other screens use.
		textView = (TextView) getActivity().findViewById(R.id.head_title);
		textView.setText("方案中心");
		LinearLayout headTileLayout = (LinearLayout) getActivity().findViewById(R.id.head_title_layout);
		headTileLayout.setEnabled(false);
		dropdownImageView = (ImageView) getActivity().findViewById(R.id.head_dropdown);
		dropdownImageView.setVisibility(View.GONE);
		LinearLayout datacenter_classlayout=(LinearLayout)getActivity().findViewById(R.id.datacenter_classlayout);
		datacenter_classlayout.setVisibility(View.GONE);
	}
}
