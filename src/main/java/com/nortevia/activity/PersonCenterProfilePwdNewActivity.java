/*
 * Lets the user set a new password, validates the two entries, and posts the change to the server.
 * A click on the next button reads both fields and checks them with RegexUtil. If they match, it
 * shows a progress dialog and sends a Volley POST. The response and error callbacks only post
 * message codes (1 for success, 2 for failure) to the inherited handler. handleMessage then
 * updates the saved login data, dismisses the dialog and navigates away.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.base.BaseActivity;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.EnsureDialog;
import com.nortevia.utils.RegexUtil;
import com.nortevia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class PersonCenterProfilePwdNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Captured on each next-button click; the request body and the saved login data on success
     * both read this field, so it must be set before modifyPwdByVolley runs.
     */
    private String pwd_new;
    private String pwd_enternew;
    private EnsureDialog ensureDialog;
    private String title = "创建新密码";
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Each activity instance gets its own Volley queue, created before super.onCreate so it
        // exists before any click can reach modifyPwdByVolley.
        requestQueue = Volley.newRequestQueue(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.personcenter_profile_pwdnew);
        this.setHeadTitle(title);
        LinearLayout back_buttonLinearLayout = (LinearLayout) findViewById(R.id.back_button);
        back_buttonLinearLayout.setOnClickListener(this);
        Button bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.back_button:
                this.skipTo(this, PersonCenterProfileActivity.class, null);
                break;
            case R.id.bt_next:
                EditText pwd_newEditText = (EditText) findViewById(R.id.personcenter_profile_pwd_new);
                pwd_new = pwd_newEditText.getText().toString();
                EditText pwd_enternewEditText = (EditText) findViewById(R.id.personcenter_profile_pwd_enternew);
                pwd_enternew = pwd_enternewEditText.getText().toString();

                // Only when both entries pass the password pattern and are identical does the
                // progress dialog open and the request go out.
                if (RegexUtil.isPassword(pwd_new) && RegexUtil.isPassword(pwd_enternew)
                        && pwd_new.equals(pwd_enternew)) {

                    showDialog("正在更换新密码，请稍候..");
                    modifyPwdByVolley();
                } else if (RegexUtil.isPassword(pwd_new) && RegexUtil.isPassword(pwd_enternew)) {
                    if (!pwd_new.equals(pwd_enternew)) {
                        showToast("两次输入不一致");
                    }
                } else {
                    // At least one entry fails RegexUtil.isPassword, so the format hint is shown
                    // whether or not the two entries match.
                    showToast("密码由6~10位字母、数字、下划线组成");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is routed to the profile screen through skipTo instead of the default
        // back-stack pop.
        this.skipTo(this, PersonCenterProfileActivity.class, null);
    }

    private void modifyPwdByVolley() {

        // The new password is sent as the single form field "password" to the same endpoint used
        // for other profile edits.
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("password", pwd_new);

        JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST,
                UrlAddress.modifyUserProfile,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server's boolean "result" picks the handler code: true posts 1
                            // and false posts 2. A body without that key throws JSONException,
                            // which is only printed, so no code is posted.
                            if (response.getBoolean("result")) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        try {
                            // If the request never received an HTTP response, networkResponse is
                            // null and the dereference throws; the catch below then posts code 2.
                            int statusCode = error.networkResponse.statusCode;
                            Log.w("statusCode", statusCode + "");
                            // Status 419 hands control to Catch419 and finishes this activity.
                            // Code 2 is still posted after that.
                            if (statusCode == 419) {
                                Catch419.catch419(PersonCenterProfilePwdNewActivity.this);
                                finish();
                            }
                            handler.sendEmptyMessage(2);

                        } catch (Exception e) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }, mMap);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Code 1 stores the new password under the "nortevia_login" preferences so the saved
        // credentials stay in step with the server, then returns to the profile screen.
        if (msg.what == 1) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("password", pwd_new);
            SharedPreferencesUtil.saveMsg("nortevia_login", map, this);
            this.dismissDialog();
            showToast("密码修改成功");
            this.skipTo(this, PersonCenterProfileActivity.class, null);
        } else {
            this.dismissDialog();
            showToast("密码修改失败，请检查网络 ，重新操作！");
            this.skipTo(this, PersonCenterProfilePwdActivity.class, null);
        }

        // For code 2, a blocking EnsureDialog is shown in addition to the else branch above.
        if (msg.what == 2) {
            this.dismissDialog();
            View.OnClickListener ensureListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses through the field, which holds the dialog created just below
                    // before any click can arrive.
                    ensureDialog.dismiss();
                }
            };
            ensureDialog = new EnsureDialog(PersonCenterProfilePwdNewActivity.this, "网络拥堵，请稍候重试", "我知道了",
                    ensureListener);
            ensureDialog.show();
        }

        return super.handleMessage(msg);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
