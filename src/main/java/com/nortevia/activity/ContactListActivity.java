/*
 * Lists the phone's contacts so the user can invite them to the current company. onCreate reads
 * the contacts once and gives them, together with the activity's handler, to ContactListAdapter. A
 * handler message with what 1 and an "invitePhone" value starts a POST to add_company_member with
 * that number and the application's company id. The server's resultInfo, or a failure notice, is
 * shown as a toast. Numbers passed in through the "phoneList" extra mark the matching contacts as
 * already invited.
 */
package com.nortevia.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nortevia.adapter.ContactListAdapter;
import com.nortevia.base.BaseActivity;
import com.nortevia.entity.Person;
import com.nortevia.httpUtils.JsonObjectHttpRequest;
import com.nortevia.utils.Catch419;
import com.nortevia.utils.UrlAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从通讯录中邀请成员；phoneList中的号码已在公司中
 */
public class ContactListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One queue per activity, created in onCreate before the adapter can send any invite message.
	 */
	private RequestQueue requestQueue;
	private List<String> phoneList;

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 1 is acted on; the number comes from the message's data bundle under
		// "invitePhone".
		if (msg.what == 1) {
			SendInvitationByVolley(msg.getData().getString("invitePhone"));
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.contactlist);
		setHeadTitle("邀请成员");
		findViewById(R.id.back_button).setOnClickListener(this);
		// Must be read before readContacts runs, because readContacts checks every number against
		// this list.
		phoneList = getIntent().getStringArrayListExtra("phoneList");
		ListView listView = (ListView) findViewById(R.id.contactlist);
		listView.setAdapter(new ContactListAdapter(this, readContacts(), handler));
	}

	/** 读取通讯录，同名联系人的号码合在一起 */
	private List<Person> readContacts() {
		// A LinkedHashMap keyed by display name keeps the cursor's name order and merges rows that
		// share a name; for example rows ("Ann", "138 0000-1111") and ("Ann", "13900002222")
		// become one Person Ann with phones ["13800001111", "13900002222"].
		Map<String, Person> persons = new LinkedHashMap<String, Person>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME);
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			// Removes whitespace and hyphens so the number compares equal to phoneList entries
			// written without them.
			String phone = cursor.getString(1).replaceAll("[\\s-]", "");
			Person person = persons.get(name);
			if (person == null) {
				person = new Person();
				person.setName(name);
				person.setPhone(new ArrayList<String>());
				persons.put(name, person);
			}
			person.getPhone().add(phone);
			// One matching number marks the whole merged person as invited, and nothing sets the
			// flag back to false.
			if (phoneList.contains(phone)) {
				person.setInvited(true);
			}
		}
		cursor.close();
		// Copies the merged persons out in first-seen name order, which is the query's
		// DISPLAY_NAME sort order.
		return new ArrayList<Person>(persons.values());
	}

	/**
	 * 发送邀请<br>
	 * 请求参数：mobilephone, companyId 返回值：resultInfo
	 */
	private void SendInvitationByVolley(String phone) {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("mobilephone", phone);
		mMap.put("companyId", application.getCompanyId());
		JsonObjectHttpRequest request = new JsonObjectHttpRequest(Method.POST,
				UrlAddress.add_company_member, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							showToast(response.getString("resultInfo"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Status 419 goes to Catch419 and the page closes; the failure toast below
						// is shown in every error case, 419 included.
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 419) {
							Catch419.catch419(ContactListActivity.this);
							finish();
						}
						Toast.makeText(ContactListActivity.this, "邀请失败！", Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
