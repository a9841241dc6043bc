/*
 * Two-tab screen: a ViewPager holds WantedListFragment at page 0 and StatisticListFragment at page
 * 1, and clicking either tab label switches to its page. The page-change listener keeps the
 * labels' colors in step, giving the selected page's label purple_pressed and the other
 * purple_normal. The back button and the back key both finish the activity.
 */
package com.nortevia.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.fragment.StatisticListFragment;
import com.nortevia.fragment.WantedListFragment;

import java.util.ArrayList;

public class ListCollectionActivity extends FragmentActivity {
	private TextView wt_tab1, wt_tab2;
	private LinearLayout backButton;
	private ArrayList<Fragment> fragmentList;
	private ViewPager viewPager;
	private Resources rs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listcollection);
		rs = getResources();
		init();
		// init runs first so the tab views exist before any page change reaches the listener.
		initViewPager();
	}

	private void init() {
		backButton = (LinearLayout) findViewById(R.id.backButton);
		wt_tab1 = (TextView) findViewById(R.id.listcollection_tab1);
		wt_tab2 = (TextView) findViewById(R.id.listcollection_tab2);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The index is the page shown on click: 0 for the first tab and 1 for the second.
		wt_tab1.setOnClickListener(new myOnClickListener(0));
		wt_tab2.setOnClickListener(new myOnClickListener(1));
	}

	// viewpager的初始化工作
	private void initViewPager() {
		fragmentList = new ArrayList<Fragment>();
		viewPager = (ViewPager) findViewById(R.id.vPager);

		WantedListFragment wantedListFragment = new WantedListFragment();
		StatisticListFragment statisticListFragment = new StatisticListFragment();

		fragmentList.add(wantedListFragment);
		fragmentList.add(statisticListFragment);

		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// The pager opens on the statistics page; the listener is attached only afterwards, so
		// this first selection does not recolor the tabs, and their starting colors come from the
		// layout.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(mOnPageChangeListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions other than 0 and 1 fall to default and change nothing; the adapter holds
			// only those two pages.
			switch (position) {
			case 0:
				wt_tab2.setBackgroundColor(rs.getColor(R.color.purple_normal));
				wt_tab1.setBackgroundColor(rs.getColor(R.color.purple_pressed));
				break;
			case 1:
				wt_tab1.setBackgroundColor(rs.getColor(R.color.purple_normal));
				wt_tab2.setBackgroundColor(rs.getColor(R.color.purple_pressed));
				break;
			default:
				break;
			}
		}
	};

	private class myOnClickListener implements View.OnClickListener {
		private int index = 0;

		public myOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}

	/**
	 * Serves the fragments from the given list in order; the list is kept as passed, so its size
	 * is the page count.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Delegates to PagerAdapter's default, POSITION_UNCHANGED, so notifyDataSetChanged
			// keeps the existing pages in place.
			return super.getItemPosition(object);
		}
	}
}
