/*
 * Shows the avatar-editing layout with its title. Both the header back button and the system back
 * key go to PersonCenterProfileActivity through skipTo instead of just finishing.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.nortevia.base.BaseActivity;

public class PersonCenterProfileAvatarActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout back_buttonLinearLayout;

	private String title = "\u4fee\u6539\u5934\u50cf";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_avatar);
		setHeadTitle(title);

		back_buttonLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		back_buttonLinearLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_button:
			skipTo(this, PersonCenterProfileActivity.class, null);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the default finish does not run; what happens to
		// this screen depends on skipTo.
		skipTo(this, PersonCenterProfileActivity.class, null);
	}

}
