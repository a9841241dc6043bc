/*
 * The work centre page: a grid of entry points that open the work activities, with badges for
 * my-task count and unread-message count. The view and its setup are created once and reused
 * whenever the fragment is shown again. Setup registers a broadcast receiver and fires two GET
 * requests whose count replies fill the badges. The same receiver repeats the requests when the
 * workcenter_refresh or broadcast_messageback broadcast arrives. The last unread count is
 * remembered and passed to the message screen.
 */
package com.nortevia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.activity.ListCollectionActivity;
import com.nortevia.activity.MessageTypesActivity;
import com.nortevia.activity.MyProjectActivity;
import com.nortevia.activity.MyTaskActivity;
import com.nortevia.activity.NoticeActivity;
import com.nortevia.activity.PersonCenterCompanyMemberActivity;
import com.nortevia.activity.R;
import com.nortevia.base.BaseFragment;
import com.nortevia.base.QHApplication;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.UrlAddress;
import com.nortevia.view.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作中心：各工作页面的入口，显示我的任务数和未读消息数
 */
public class WorkCenterFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Kept across onCreateView calls so state and badges survive tab switches.
	 */
	private View view;
	private RequestQueue requestQueue;
	private BadgeView taskBadge, messageBadge;
	/**
	 * Starts at "0" and is replaced only by a successful unread-count reply.
	 */
	private String unreadFeedCount = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating and init run only on the first call, so the receiver is registered once.
		if (view == null) {
			view = inflater.inflate(R.layout.workcenter, null);
			init();
		}
		// A view that still has a parent cannot be returned for adding again, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// These header views belong to the host activity, so they are reset each time this page is
		// shown.
		TextView headTitle = (TextView) getActivity().findViewById(R.id.head_title);
		headTitle.setText("工作中心");
		getActivity().findViewById(R.id.head_title_layout).setEnabled(false);
		((ImageView) getActivity().findViewById(R.id.head_dropdown)).setVisibility(View.GONE);
		((LinearLayout) getActivity().findViewById(R.id.datacenter_classlayout)).setVisibility(View.GONE);
		return view;
	}

	private void init() {
		application = (QHApplication) getActivity().getApplication();
		// Each fragment instance gets its own request queue.
		requestQueue = Volley.newRequestQueue(getActivity());
		int[] ids = { R.id.workcenter_myproject, R.id.workcenter_projectboard,
				R.id.workcenter_mytask, R.id.workcenter_message,
				R.id.workcenter_listcollection, R.id.workcenter_member,
				R.id.workcenter_notice };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Badges attach to the two entry views they count.
		taskBadge = new BadgeView(getActivity(), view.findViewById(R.id.workcenter_mytask));
		messageBadge = new BadgeView(getActivity(), view.findViewById(R.id.workcenter_message));
		IntentFilter filter = new IntentFilter();
		filter.addAction("workcenter_refresh");
		filter.addAction("broadcast_messageback");
		// Unregistered in onDestroy; both actions lead to the same reload.
		getActivity().registerReceiver(receiver, filter);
		loadCounts();
	}

	/** 我的任务数与未读消息数，返回值：count */
	private void loadCounts() {
		// The two requests are independent, and their replies may come back in either order.
		requestQueue.add(countRequest(UrlAddress.mytaskNum, taskBadge));
		requestQueue.add(countRequest(UrlAddress.noReadMessageNum, messageBadge));
	}

	/**
	 * Sends GET with null params; the shared request class adds the session cookies.
	 */
	private JsonObjectHttpRequest countRequest(String url, final BadgeView badge) {
		return new JsonObjectHttpRequest(Request.Method.GET, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The reply may come after the fragment has left its activity; it is
						// dropped then.
						if (getActivity() == null) {
							return;
						}
						try {
							String count = response.getString("count");
							// The badges are compared by identity, so only the message badge's
							// count is remembered for the message screen.
							if (badge == messageBadge) {
								unreadFeedCount = count;
							}
							badge.setText(count);
							// A count of "0" hides the badge; "3" shows it with that text.
							if (count.equals("0")) {
								badge.setVisibility(View.GONE);
							} else {
								badge.show();
							}
						} catch (JSONException e) {
							// A reply without count leaves the badge as it was.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only status 419 is handled, through Catch419; errors without a network
						// response, such as timeouts, are ignored.
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 419) {
							Catch419.catch419(getActivity());
						}
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both entries open the same activity, where status 1 is my projects and 0 is the project
		// board.
		case R.id.workcenter_myproject:
			intent.putExtra("status", 1);
			skipTo(getActivity(), MyProjectActivity.class, intent);
			break;
		case R.id.workcenter_projectboard:
			intent.putExtra("status", 0);
			skipTo(getActivity(), MyProjectActivity.class, intent);
			break;
		case R.id.workcenter_mytask:
			skipTo(getActivity(), MyTaskActivity.class, null);
			break;
		case R.id.workcenter_message:
			// Passes the last count fetched, or "0" if none has arrived.
			intent.putExtra("unreadFeedCount", unreadFeedCount);
			skipTo(getActivity(), MessageTypesActivity.class, intent);
			break;
		case R.id.workcenter_listcollection:
			skipTo(getActivity(), ListCollectionActivity.class, null);
			break;
		case R.id.workcenter_member:
			skipTo(getActivity(), PersonCenterCompanyMemberActivity.class, null);
			break;
		case R.id.workcenter_notice:
			skipTo(getActivity(), NoticeActivity.class, null);
			break;
		}
	}

	/** 从工作页面返回时刷新数字 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any received broadcast re-runs both count requests.
			loadCounts();
		}
	};

	@Override
	public void onDestroy() {
		if (view != null) {
			// The receiver exists only if init ran, which happens exactly when view was set.
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
