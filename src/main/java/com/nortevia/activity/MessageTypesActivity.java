/*
 * Shows the message-type screen with a badge over the task message entry, and the badge's number
 * comes from the "unreadFeedCount" intent extra. Tapping the entry resets the badge to 0 and opens
 * PushMessageActivity with the original count as "isFresh". The back button sends the
 * "broadcast_messageback" broadcast before finishing.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevia.base.BaseActivity;
import com.nortevia.view.BadgeView;

/**
 * 查看消息类型界面
 */
public class MessageTypesActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout backLinearLayout;
	private TextView headText;
	private RelativeLayout taskMessageLayout;
	private BadgeView taskMessagebadge;
	private String unreadFeedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagetypes);
		init();
	}

	private void init() {
		LinearLayout datacenter_classlayout = (LinearLayout) findViewById(R.id.datacenter_classlayout);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(this);
		// The datacenter_classlayout view of this layout is hidden on this screen.
		datacenter_classlayout.setVisibility(View.GONE);
		headText = (TextView) findViewById(R.id.head_title);
		headText.setText("消息");
		unreadFeedCount = getIntent().getStringExtra("unreadFeedCount");
		taskMessageLayout = (RelativeLayout) findViewById(R.id.taskMessageNum);
		taskMessagebadge = new BadgeView(this, taskMessageLayout);
		taskMessagebadge.setText(unreadFeedCount);
		taskMessagebadge.show();
		taskMessageLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.taskMessageNum) {
			// Only the badge shows "0"; unreadFeedCount keeps the old value, and that old value is
			// what is passed on as isFresh.
			taskMessagebadge.setText("0");
			Intent intent = new Intent(this, PushMessageActivity.class);
			intent.putExtra("isFresh", unreadFeedCount);
			startActivity(intent);
		}
		if (v.getId() == R.id.back_button) {
			Intent intent = new Intent();
			// Lets any receiver registered for this action react before the screen closes.
			intent.setAction("broadcast_messageback");
			sendBroadcast(intent);
			finish();
		}
	}
}
