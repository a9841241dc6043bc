/*
 * Shows the signed-in user's name, avatar and mobile number, taken from the application object,
 * and opens an edit screen for each row. Leaving by the header back button or the back key first
 * sends a broadcast with PersonCenterProfileActivity_Action, so receivers registered for that
 * action can refresh, and then finishes.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.base.BaseActivity;
import com.nortevia.utils.UrlAddress;

public class PersonCenterProfileActivity extends BaseActivity implements
		OnClickListener {

	/**
     * 跳转前后的页面刷新
     */
	public static String PersonCenterProfileActivity_Action = "PERSONCENTERPROFILE_REFRESH";
	
	private LinearLayout backLinearLayout;

	private String title = "\u4e2a\u4eba\u8d44\u6599";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personcenter_profile);
		
		setHeadTitle(title);
		
		initView();
	}

	/**
	 * 初始化页面
	 */
	public void initView() {

		// 用户名
		TextView profile_usernameTextView = (TextView) findViewById(R.id.personcenter_profile_username);
		profile_usernameTextView.setText(application.getUserName());

		// 绑定头像
		ImageView profile_avatarImageView = (ImageView) findViewById(R.id.personcenter_profile_avatar);
		// The avatar URL is download_userImg followed by the current user id; ImageLoader fills
		// the ImageView asynchronously.
		ImageLoader.getInstance().displayImage(
				UrlAddress.download_userImg + application.getCurrentUserId(),
				profile_avatarImageView, null, null);

		// 手机号
		TextView profile_phoneTextView = (TextView) findViewById(R.id.personcenter_profile_phone);
		profile_phoneTextView.setText(application.getMobilephone());

		backLinearLayout = (LinearLayout) findViewById(R.id.back_button);
		backLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpInterface();
			}
		});

		RelativeLayout profile_userNameLayout = (RelativeLayout) findViewById(R.id.personcenter_profile_username_layout);
		RelativeLayout profile_avatarLayout = (RelativeLayout) findViewById(R.id.personcenter_profile_avatar_layout);
		RelativeLayout profile_pwdLayout = (RelativeLayout) findViewById(R.id.personcenter_profile_pwd_layout);
		RelativeLayout profile_phoneLayout = (RelativeLayout) findViewById(R.id.personcenter_profile_phone_layout);

		profile_userNameLayout.setOnClickListener(this);
		profile_avatarLayout.setOnClickListener(this);
		profile_pwdLayout.setOnClickListener(this);
		profile_phoneLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Each row opens its own screen through skipTo with no extras; the avatar row goes to the
		// image-directory picker.
		switch (v.getId()) {
		case R.id.personcenter_profile_username_layout:
			skipTo(this, PersonCenterProfileUserNameActivity.class, null);
			break;

		case R.id.personcenter_profile_avatar_layout:
			skipTo(this, ImgDirsActivity.class, null);
			break;

		case R.id.personcenter_profile_pwd_layout:
			skipTo(this, PersonCenterProfilePwdActivity.class, null);
			break;

		case R.id.personcenter_profile_phone_layout:
			skipTo(this, PersonCenterProfilePhoneActivity.class, null);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the header button, so the refresh broadcast is sent
		// there too.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			jumpInterface();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The broadcast is sent before finish, so the screen being returned to receives it.
	 */
	private void jumpInterface() {
        // 跳转前后的页面刷新
        Intent intent =new Intent();
        intent.setAction(PersonCenterProfileActivity_Action);
        sendBroadcast(intent);
        finish();
	}
}
