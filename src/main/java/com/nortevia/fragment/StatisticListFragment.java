/*
 * Fetches a performance summary list with Volley and shows it in a ListView, switching between
 * loading, empty, failure and list views. initView wires the views and fires the first GET. The
 * response and error listeners never touch views directly: they post message 1 when the list is
 * parsed, 2 when the array is empty, or 3 when parsing or the request fails. handleMessage then
 * changes visibility or sets a new adapter. The refresh button on the failure view shows loading
 * again and repeats the same request.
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
import com.nortevia.adapter.StatisticListAdapter;
import com.nortevia.entity.StatisticList;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nortevia.utils.UrlAddress;

/**
 * 类名：StatisticListFragment
 * 描述：绩效汇总模块
 */
public class StatisticListFragment extends Fragment implements Handler.Callback {
    //定义控件变量
    private ListView listView;
    private Button bn_refresh;
    private LinearLayout failLayout, loadLayout, noContentLayout;

    private RequestQueue requestQueue;
    /**
     * A new list replaces this one on each non-empty response, and handleMessage reads it when
     * message 1 arrives.
     */
    private List<StatisticList> statisticList;
    private StatisticListAdapter statisticListAdapter;

    private View view;
    private String TAG = StatisticListFragment.class.getSimpleName();

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment and sends
     * every message to handleMessage below.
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
        // One queue for the fragment, made with its first view and stopped in onDestroy.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        view = inflater.inflate(R.layout.statisticlist, null);

        initView(view);
        return view;
    }

    private void initView(View view) {
        failLayout = (LinearLayout)view.findViewById(R.id.view_load_fail);
        loadLayout = (LinearLayout)view.findViewById(R.id.view_loading);
        // The refresh button is looked up inside failLayout, so it can only be reached while the
        // failure view is visible.
        bn_refresh = (Button)failLayout.findViewById(R.id.bn_refresh);
        noContentLayout =(LinearLayout)view.findViewById(R.id.noContentLayout);

        bn_refresh.setOnClickListener(new onClick());

        listView = (ListView)view.findViewById(R.id.statisticlist);

        // Each of the three result messages hides loadLayout, so the loading view stays up until
        // this request ends one way or the other.
        loadDataByVolley();
    }

    /**
     * 描述：使用Volley网络请求绩效列表
     * 参数：
     * 返回值：
     */
    private void loadDataByVolley() {
        String url = UrlAddress.statisticList;
        JsonObjectHttpRequest jsonObjectRequest = new JsonObjectHttpRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the fragment is no longer attached, the response is dropped and no message is
                // posted, so the views keep whatever state they had.
                if(StatisticListFragment.this.getActivity() != null) {
                    try {
                        // A missing "statisticBeans" key or missing field throws JSONException,
                        // which shows the failure view (message 3).
                        JSONArray array = response.getJSONArray("statisticBeans");
                        // An empty array is not treated as an error: it posts message 2 to show
                        // the no-content view instead of an empty list.
                        if (array.length() > 0) {
                            statisticList = new ArrayList<StatisticList>();
                            // Each element must be a JSONObject with name, noCompleteTaskNum,
                            // totalTaskNum and praise; all four are read as strings onto a
                            // StatisticList entry.
                            for (int i = 0; i < array.length(); i++) {
                                StatisticList sc = new StatisticList();
                                JSONObject j = (JSONObject) array.get(i);
                                sc.setName(j.getString("name"));
                                sc.setNoCompleteTask(j.getString("noCompleteTaskNum"));
                                sc.setTotalTaskNum(j.getString("totalTaskNum"));
                                sc.setPraise(j.getString("praise"));
                                statisticList.add(sc);
                            }
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            Message message1 = new Message();
                            message1.what =2;
                            handler.sendMessage(message1);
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
                // 419 is handled by Catch419 and closes the hosting activity, unless the fragment
                // has already left it; message 3 is still sent afterwards.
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
        // The three codes are checked independently and each hides loadLayout; only message 1
        // builds a StatisticListAdapter over the list filled in onResponse.
        if(msg.what ==1) {
            loadLayout.setVisibility(View.GONE);
            statisticListAdapter = new StatisticListAdapter(getActivity(), statisticList);
            listView.setAdapter(statisticListAdapter);
        }
        if(msg.what ==2) {
            loadLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
        }
        if(msg.what==3){
            failLayout.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.GONE);
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley's cancelAll(tag) cancels the queued requests whose tag equals this fragment.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the fragment itself is destroyed, not merely
        // its view.
        requestQueue.stop();
    }

    private class onClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Only bn_refresh is handled; any other view id passes through the switch with no
            // effect.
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
