/*
 * Two tabs share one container. showTab detaches the visible fragment, attaches or adds the chosen
 * one, records its index in current and recolors both tabs. Back returns to MyProjectActivity.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nortevia.fragment.ProjectDetailFragment;
import com.nortevia.fragment.ProjectMemberFragment;

/**
 * 项目详细与项目组成员两个页面；两个Fragment读取本页面的projectId、principalId和页头
 */
public class ProjectDetailAndMemberActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Both fragments are created with the activity and reused: each is added once, then only
	 * detached and attached.
	 */
	private Fragment[] fragments = { new ProjectDetailFragment(), new ProjectMemberFragment() };
	private TextView[] tabs = new TextView[2];
	/**
	 * A value of -1 means nothing is shown yet, so the first showTab has nothing to detach.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projectdetail_and_member);
		tabs[0] = (TextView) findViewById(R.id.projectdetail_tab);
		tabs[1] = (TextView) findViewById(R.id.projectmember_tab);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		showTab(0);
	}

	/** 切换时重新附着Fragment，它在onCreateView中设置页头的标题和操作按钮 */
	private void showTab(int index) {
		// Tapping the active tab does nothing.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.detach(fragments[current]);
		}
		// isDetached is true only after an earlier detach. For 0→1→0: add 0; detach 0 and add 1;
		// detach 1 and attach 0.
		if (fragments[index].isDetached()) {
			ft.attach(fragments[index]);
		} else {
			ft.add(R.id.projectdetail_content, fragments[index]);
		}
		ft.commit();
		current = index;
		tabs[index].setBackgroundColor(getResources().getColor(R.color.purple_pressed));
		// 1 - index picks the other tab and works only because there are exactly two tabs.
		tabs[1 - index].setBackgroundColor(getResources().getColor(R.color.purple_normal));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.projectdetail_tab:
			showTab(0);
			break;
		case R.id.projectmember_tab:
			showTab(1);
			break;
		case R.id.back_button:
			onBackPressed();
			break;
		}
	}

	/** 返回我的项目列表（打开本页面时它已关闭） */
	@Override
	public void onBackPressed() {
		// Starts the project list explicitly before finishing, so back leads there rather than to
		// whatever is underneath.
		startActivity(new Intent(this, MyProjectActivity.class));
		finish();
	}
}
