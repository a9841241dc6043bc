/*
 * Fetches a list of wanted users with Volley and shows it in a ListView, with separate loading,
 * empty and failure views. init looks up the views, binds the refresh button and sends the first
 * GET. The Volley listeners only parse the reply and post message 1 (list ready), 2 (empty array)
 * or 3 (bad JSON or request error) to a Handler. handleMessage updates visibility or installs a
 * new WantedListAdapter. Pressing refresh on the failure view shows loading again and repeats the
 * request.
 */
package com.nortevia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.activity.R;
import com.nortevia.adapter.WantedListAdapter;
import com.nortevia.entity.WantedList;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 类名：WantedListFragment
 * 描述：通缉列表模块
 */
public class WantedListFragment extends Fragment implements Handler.Callback {
    //定义控件变量
    private ListView listView;
    private LinearLayout failLayout, loadLayout, noContentLayout;
    private Button bn_refresh;

    private RequestQueue requestQueue;
    /**
     * This list is rebuilt on every non-empty response and is read by handleMessage when message 1
     * arrives.
     */
    private List<WantedList> wantedList;
    private WantedListAdapter wantedListAdapter;

    private View view;
    private String TAG = WantedListFragment.class.getSimpleName();

    /**
     * Messages go to the Looper of the thread that constructs the fragment and are handled by this
     * class's handleMessage.
     */
    private Handler handler = new Handler(this);

    /**
     * 生命周期：碎片2
     * 创建碎片View的视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 返回碎片填充的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One queue for the fragment, made with its first view and stopped in onDestroy; onStop
        // cancels requests tagged with this fragment only.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        view = inflater.inflate(R.layout.wandtedlist, null);

        init(view);
        return view;
    }

    private void init(View view) {
        failLayout = (LinearLayout)view.findViewById(R.id.view_load_fail);
        loadLayout = (LinearLayout)view.findViewById(R.id.view_loading);
        // bn_refresh lives inside failLayout, so a retry is offered only after a failure has made
        // that view visible.
        bn_refresh = (Button)failLayout.findViewById(R.id.bn_refresh);
        noContentLayout = (LinearLayout)view.findViewById(R.id.noContentLayout);

        bn_refresh.setOnClickListener(new onClick());

        listView = (ListView)view.findViewById(R.id.wantedList);
        loadDataByVolley();
    }

    private void loadDataByVolley() {
        String url = UrlAddress.wantedList;
        JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that arrives after the fragment has left its activity is ignored, and
                // no message is posted.
                if(WantedListFragment.this.getActivity() != null) {
                    try {
                        // On a missing "wantedBeans" key or field the JSONException shows the
                        // failure view (message 3).
                        JSONArray array = response.getJSONArray("wantedBeans");
                        // An empty array posts message 2 to show the no-content view rather than
                        // an empty list.
                        if(array.length()>0) {
                            wantedList = new ArrayList<WantedList>();
                            // Each element must be a JSONObject; "username" is stored as the name
                            // and "taskNum" as the out-of-time task count, beside userId and
                            // poorRate, all read as strings.
                            for (int i = 0; i < array.length(); i++) {
                                WantedList wt = new WantedList();
                                JSONObject j = (JSONObject) array.get(i);
                                wt.setUserId(j.getString("userId"));
                                wt.setName(j.getString("username"));
                                wt.setOutTimeTaskNum(j.getString("taskNum"));
                                wt.setPoorRate(j.getString("poorRate"));
                                wantedList.add(wt);
                            }
                            handler.sendEmptyMessage(1);
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 无网络或超时时没有响应
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                Log.w("statusCode", statusCode + "");
                Log.w(TAG, String.valueOf(error.getMessage()));
                // A 419 status goes to Catch419 and finishes the activity, unless the fragment has
                // already left it, and the failure message is still posted.
                if (statusCode == 419 && getActivity() != null) {
                    Catch419.catch419(getActivity());
                    getActivity().finish();
                }
                handler.sendEmptyMessage(3);
            }
        }, null);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each code hides loadLayout; message 1 builds a fresh adapter over wantedList, message 2
        // shows noContentLayout and message 3 shows failLayout.
        if(msg.what==1) {
            loadLayout.setVisibility(View.GONE);
            wantedListAdapter = new WantedListAdapter(getActivity(), wantedList);
            listView.setAdapter(wantedListAdapter);
        }

        if(msg.what==2){
            loadLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
        }

        if(msg.what==3){
            failLayout.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.GONE);
        }
        // With false returned, the Handler's own handleMessage also runs, and it does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        requestQueue.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the queue's dispatcher threads once the fragment itself is destroyed.
        requestQueue.stop();
    }

    private class onClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Only the refresh button id has a case, so clicks from any other view do nothing.
            switch (v.getId()){
                case R.id.bn_refresh:
                    failLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.VISIBLE);
                    loadDataByVolley();
                    break;
            }
        }
    }
}
