/*
 * The constructor makes this object the pager's adapter and page listener and the radio group's
 * check listener, then checks the button for the pager's current page. The two stay in sync:
 * checking the i-th button moves to page i, and selecting page i checks the i-th button. Pager
 * scroll and selection events are passed on to an optional OnExtraPageChangeListener. The radio
 * group's children must all be RadioButtons in page order, at least as many as there are pages.
 */
package com.nortevia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 把各个Fragment绑定到ViewPager上，并让RadioGroup和页面互相同步：
 * 第i个RadioButton对应第i页。
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager,
			List<Fragment> fragments, RadioGroup radioGroup) {
		super(fm);
		this.fragments = fragments;
		this.viewPager = viewPager;
		this.radioGroup = radioGroup;
		// This replaces any page listener already on the pager, so other code must hook in through
		// setOnExtraPageChangeListener.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		((RadioButton) radioGroup.getChildAt(viewPager.getCurrentItem())).setChecked(true);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener l) {
		onExtraPageChangeListener = l;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	// 选中按钮 → 切换到对应页面
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Finds the page by the child's index rather than by its id: checking the third child
		// moves to page 2. The resulting onPageSelected calls setChecked on a button that is
		// already checked, which fires no new change, so the two listeners do not loop.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getId() == checkedId) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	// 页面切换 → 选中对应按钮
	@Override
	public void onPageSelected(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		// Forwarded after the button has been synced.
		if (onExtraPageChangeListener != null)
			onExtraPageChangeListener.onExtraPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onExtraPageChangeListener != null)
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null)
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
	}

	/**
	 * 页面切换的额外回调，默认什么也不做，需要时覆盖
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onExtraPageSelected(int position) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}
	}
}
