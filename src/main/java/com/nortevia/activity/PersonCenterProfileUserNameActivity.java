/*
 * Lets the user change their display name. The entry is checked against RegexUtil.isUsername, and
 * a valid name is sent to the profile endpoint through Volley. On a true "result" the callback
 * copies the name into the shared application object before posting message 1, so other screens
 * read the new name. Failures post message 2. handleMessage turns these codes into either
 * navigation back to the profile or a blocking notice dialog.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

public class PersonCenterProfileUserNameActivity extends BaseActivity implements android.view.View.OnClickListener {

    private LinearLayout back_buttonLinearLayout;
    /**
     * Filled from the EditText on each next-button click; the request body and the success
     * callback both read it.
     */
    private String username;

    private EnsureDialog ensureDialog;
    private String title = "修改名称";
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created per activity and is only used by modifyUserProfileByVolley.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.personcenter_profile_username);
        this.setHeadTitle(title);
        back_buttonLinearLayout = (LinearLayout) findViewById(R.id.back_button);
        back_buttonLinearLayout.setOnClickListener(this);
        Button bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_button:
                this.skipTo(this, PersonCenterProfileActivity.class, null);
                break;
            case R.id.bt_next:

                EditText usernameEditText = (EditText) findViewById(R.id.personcenter_profile_username);
                username = usernameEditText.getText().toString();

                // Only a name accepted by RegexUtil.isUsername opens the progress dialog and
                // triggers the request; anything else just shows the format hint.
                if (RegexUtil.isUsername(username)) {
                    showDialog("正在提交，请稍候..");
                    modifyUserProfileByVolley();
                } else {
                    showToast("用户名称2~16位 字母、数字、下划线组成！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.skipTo(this, PersonCenterProfileActivity.class, null);
    }

    private void modifyUserProfileByVolley() {

        Map<String, String> mMap = new HashMap<String, String>();
        // Only the "username" field is posted, to the same modifyUserProfile endpoint the password
        // screen uses.
        mMap.put("username", username);

        JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Method.POST,
                UrlAddress.modifyUserProfile,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("result")) {
                                // The application-level name is updated inside the network
                                // callback, before the handler message, so the profile screen
                                // shown next already sees it.
                                application.setUserName(username);
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            // A missing or non-boolean "result" lands here and posts no message,
                            // so the progress dialog stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        try {
                            // networkResponse is null when no HTTP response arrived; the resulting
                            // exception is caught below and treated as code 2.
                            int statusCode = error.networkResponse.statusCode;
                            Log.w("statusCode", statusCode + "");

                            // A 419 status is passed to Catch419 and this activity finishes; code
                            // 2 is posted afterwards either way.
                            if (statusCode == 419) {
                                Catch419.catch419(PersonCenterProfileUserNameActivity.this);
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

        // Success only closes the progress dialog and returns to the profile screen; no toast is
        // shown.
        if (msg.what == 1) {
            this.dismissDialog();
            this.skipTo(this, PersonCenterProfileActivity.class, null);
        }

        // Failure replaces the progress dialog with an EnsureDialog whose single button just
        // closes it, leaving the user on this screen to retry.
        if (msg.what == 2) {
            this.dismissDialog();
            View.OnClickListener ensureListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ensureDialog.dismiss();
                }
            };
            ensureDialog = new EnsureDialog(PersonCenterProfileUserNameActivity.this, "网络拥堵，请稍候重试",
                    "我知道了", ensureListener);
            ensureDialog.show();
        }

        // The base class's handleMessage runs after this screen's handling, for every message
        // code.
        return super.handleMessage(msg);
    }

}
