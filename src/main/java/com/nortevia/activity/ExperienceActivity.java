/*
 * Hosts a five-tab screen in a FragmentTabHost, one tab per fragment class, with each tab's label,
 * icon and fragment taken from three arrays at the same index. Once the tabs are added the first
 * tab is selected, and each tab change repaints every tab background so only the current one looks
 * pressed.
 */
package com.nortevia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortevia.fragment.ExDataCenterFragment;
import com.nortevia.fragment.ExSchemeCenterFragment;
import com.nortevia.fragment.ExWorkCenterFragment;
import com.nortevia.fragment.HomePageFragment;
import com.nortevia.fragment.IntroduceFragment;

public class ExperienceActivity extends FragmentActivity {

	private IntroduceFragment introduceFragment = new IntroduceFragment();
	private HomePageFragment homePageFragment = new HomePageFragment();
	private ExSchemeCenterFragment exSchemeCenterFragment = new ExSchemeCenterFragment();
	private ExWorkCenterFragment exWorkCenterFragment = new ExWorkCenterFragment();
	private ExDataCenterFragment exDataCenterFragment = new ExDataCenterFragment();
	// 定义FragmentTabHost对象
	private FragmentTabHost myHost = null;
	/**
	 * mTextViewArray, fragmentArray and mImageViewArray must keep the same length and order; each
	 * label also serves as that tab's tag.
	 */
	private String[] mTextViewArray = { "首页", "视频", "方案中心", "工作中心", "数据中心" };
	private Fragment[] fragmentArray = new Fragment[] { introduceFragment,
			homePageFragment, exSchemeCenterFragment, exWorkCenterFragment,
			exDataCenterFragment };
	private int[] mImageViewArray = { R.drawable.introduce,
			R.drawable.homepage, R.drawable.schemecenter,
			R.drawable.workcenter, R.drawable.datacenter };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experience);
		initView();
	}

	/** 初始化组件 */
	private void initView() {
		// 实例化FragmentTabHost，绑定需要显示的Fragment
		myHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		myHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) { // 给每个Tab项绑定Fragment和设置对应的index
			TabHost.TabSpec tabSpec = myHost.newTabSpec(mTextViewArray[i])
					.setIndicator(getTabItemView(i));
			// addTab takes only the fragment's class; FragmentTabHost creates the fragment itself
			// when the tab is shown.
			myHost.addTab(tabSpec, fragmentArray[i].getClass(), null);
		}
		myHost.setCurrentTab(0); // 设置默认选中首页
		updateTab(myHost);

		// 选项卡切换监听器
		myHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				myHost.setCurrentTabByTag(tabId);
				updateTab(myHost);
			}
		});
	}

	/** 更新TabWidget标签 */
	@SuppressLint("NewApi")
	private void updateTab(FragmentTabHost tabHost) {
		// Loops over every indicator view, giving the one at getCurrentTab the pressed background
		// and all others the normal one.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {// 选中
				view.setBackground(getResources().getDrawable(
						R.drawable.tabs_press_background)); // 选中状态背景
			} else {// 不选中
				view.setBackground(getResources().getDrawable(
						R.drawable.tabs_normal_background)); // 正常状态背景
			}
		}
	}

	/** 获得Tab选项卡View */
	private View getTabItemView(int index) {
		// Inflates a fresh tabs layout on each call, so each indicator gets its own icon and text
		// views.
		View view = getLayoutInflater().inflate(R.layout.tabs, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tab_text);
		textView.setText(mTextViewArray[index]);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back closes this activity at once, without asking for confirmation.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return super.onKeyUp(keyCode, event);
	}
}
