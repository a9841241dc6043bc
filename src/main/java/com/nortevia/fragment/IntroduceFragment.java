/*
 * Decides which buttons work on the introduction page, based on whether the application has a
 * current user id and a company name. Register and login open their screens, and buy opens
 * PayActivity. Cancel asks for confirmation, then clears the stored login and switches the page
 * back to register and login.
 */
package com.nortevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortevia.activity.LoginActivity;
import com.nortevia.activity.PayActivity;
import com.nortevia.activity.R;
import com.nortevia.activity.RegisterNonLocalActivity;
import com.nortevia.base.BaseFragment;
import com.nortevia.base.QHApplication;
import com.nortevia.utils.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * 介绍页面
 */
public class IntroduceFragment extends BaseFragment {

    private View view;
    private Button bt_buy;
    private Button bt_cancle;
    private Button bt_login;
    private Button bt_register;
    /**
     * Both flags start true; init clears each one when the user id or the company name is null.
     */
    private boolean isRegister = true;
    private boolean isHaveCompany = true;
    private String userId;
    private String companyName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.introduce, null);
        init(view);
        return view;
    }

    /**
     * 初始化
     *
     * @param v 控件所在布局视图
     */
    private void init(View v) {
        application = (QHApplication) getActivity().getApplication();
        userId = application.getCurrentUserId();
        if (userId == null) {
            isRegister = false;
        }

        companyName = application.getCompanyName();

        if (companyName == null) {
            isHaveCompany = false;
        }

        // The buttons are found through the field view, which onCreateView assigns to the same
        // layout that it passes in as v.
        bt_buy = (Button) view.findViewById(R.id.bt_buy);
        bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
        bt_register = (Button) view.findViewById(R.id.bt_register);
        bt_login = (Button) view.findViewById(R.id.bt_login);

        // With both a user and a company, or with neither, only register and login get the
        // listener. When a company name exists without a user id, none of the four buttons gets
        // one.
        if (isRegister && isHaveCompany) {
            bt_register.setOnClickListener(click);
            bt_login.setOnClickListener(click);
        }
        if (!isRegister && !isHaveCompany) {
            bt_register.setOnClickListener(click);
            bt_login.setOnClickListener(click);
        }
        // A user without a company sees buy and cancel in place of register and login.
        if (isRegister && !isHaveCompany) {
            bt_buy.setVisibility(View.VISIBLE);
            bt_cancle.setVisibility(View.VISIBLE);
            bt_register.setVisibility(View.GONE);
            bt_login.setVisibility(View.GONE);
            bt_cancle.setOnClickListener(click);
            bt_buy.setOnClickListener(click);
        }

    }


    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_register:
                    skipTo(getActivity(), RegisterNonLocalActivity.class, new Intent());
                    break;
                case R.id.bt_login:
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);
                    // Login and buy finish the host Activity after starting the next screen, so
                    // Back does not return here.
                    getActivity().finish();
                    break;
                case R.id.bt_buy:
                    Intent intentBuy = new Intent(getActivity(), PayActivity.class);
                    startActivity(intentBuy);
                    getActivity().finish();
                    break;
                case R.id.bt_cancle:

                    // The first listener is empty; only the confirm listener below changes any
                    // state.
                    showEnsureDialog(getActivity(), "确认注销当前账号？", "取消", "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {// 取消注销

                                }
                            }, new View.OnClickListener() {// 确认注销
                        @Override
                        public void onClick(View v) {
                            // Clears the current user id, then blanks the saved password and
                            // mobile phone while keeping the other entries of the nortevia_login
                            // map, and saves the map back.
                            application.setUserId(null);
                            HashMap<String, Object> hash = (HashMap<String, Object>) SharedPreferencesUtil.getMsg(
                                    "nortevia_login", getActivity());
                            // A saved map that is absent or empty is written back unchanged.
                            if (hash != null && !hash.isEmpty()) {
                                hash.put("password", "");
                                hash.put("mobilephone", "");
                            }
                            SharedPreferencesUtil.saveMsg("nortevia_login", hash, getActivity());
                            // Swaps back to the register and login buttons and wires them,
                            // matching the state init sets up when there is neither a user nor a
                            // company.
                            bt_buy.setVisibility(View.GONE);
                            bt_cancle.setVisibility(View.GONE);
                            bt_register.setVisibility(View.VISIBLE);
                            bt_login.setVisibility(View.VISIBLE);
                            bt_register.setOnClickListener(click);
                            bt_login.setOnClickListener(click);
                        }
                    });
                    break;
            }
        }
    };
}
