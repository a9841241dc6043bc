package com.nortevia.work;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nortevia.AppTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The work centre tests' common ground: a manager with a company, colleagues and projects made on
 * the stand-in from outside the app (the web), and a finger's drag on a list.
 */
public abstract class WorkTest extends AppTest {
	/**
	 * A project end date far enough ahead to stay in the future.
	 */
	protected static final String LATER = "2099-01-01 10:00";
	protected String managerPhone, managerId;

	/** Opens the app as a new manager on the work centre tab; outside calls are the manager's too. */
	protected void openAsManager() throws Exception {
		manager();
		launch(managerPhone);
	}

	/** A new manager with a company, not yet in the app. */
	protected void manager() throws Exception {
		managerPhone = newPhone();
		userWithCompany(managerPhone, "abc123", "公司" + managerPhone);
		managerId = login(managerPhone);
	}

	/** Opens the app logged in as the user, on the work centre tab. */
	protected void launch(String phone) {
		savedLogin(phone, "abc123");
		device.launch();
		device.waitFor(() -> "FourCenterActivity".equals(top()));
	}

	/** Logs in from outside; returns the user id. */
	protected String login(String phone) throws Exception {
		return post("android/androidLogin.action", "mobilephone", phone, "password", "abc123")
				.getJSONObject("user").getString("userId");
	}

	/** A registered user the manager added to the company; returns the phone. */
	protected String colleague(String name) throws Exception {
		String phone = newPhone();
		post("android/registerFromAndroid.action", "username", name, "mobilephone", phone, "password", "abc123");
		// Outside calls act as whoever logged in last, and the registration above came in between,
		// so the manager logs in again before adding the member.
		login(managerPhone);
		post("androidPersonCenter/addMember.action", "mobilephone", phone);
		return phone;
	}

	/** A blank project of the class, by the logged-in user; returns its id. */
	protected String project(String name, int classId) throws Exception {
		return post("androidSchemeCenter/createBycs.action", "projectName", name, "projectcontent", "",
				"projectStartDate", "2020-01-01 09:00", "projectEndDate", LATER, "schemeId", "",
				"projectClassId", String.valueOf(classId)).getString("projectId");
	}

	/** A task given to the user, ending at the time; returns its id. */
	protected String task(String projectId, String name, String userId, String end) throws Exception {
		post("createTask.action", "projectId", projectId, "taskName", name, "userId", userId,
				"taskExpectedStartDate", "2020-01-01 09:00", "taskExpectedEndDate", end,
				"taskWorkingHours", "8", "priority", "1");
		// The create call's answer is not read; the new task is taken to be the last one in the
		// project's list.
		JSONArray tasks = post("showProjectTask.action", "projectId", projectId).getJSONArray("taskList");
		return tasks.getJSONObject(tasks.length() - 1).getString("taskId");
	}

	protected JSONObject taskOnServer(String taskId) throws Exception {
		return post("comments.action", "taskId", taskId).getJSONObject("task");
	}

	/** A file uploaded from the manager's web page (multipart); returns its id on the stand-in. */
	protected String upload(String name, byte[] data) throws Exception {
		String base = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/";
		HttpURLConnection login = (HttpURLConnection) new URL(base + "android/androidLogin.action?mobilephone="
				+ managerPhone + "&password=abc123").openConnection(Proxy.NO_PROXY);
		StringBuilder cookie = new StringBuilder();
		// The status line's header key is null; equalsIgnoreCase gives false for it.
		for (Map.Entry<String, List<String>> header : login.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String c : header.getValue())
					cookie.append(c.split(";")[0]).append(';');
			}
		}
		HttpURLConnection up = (HttpURLConnection) new URL(base + "temporaryFileUpload.action").openConnection(Proxy.NO_PROXY);
		up.setDoOutput(true);
		up.setRequestProperty("Cookie", cookie.toString());
		up.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
		try (OutputStream out = up.getOutputStream()) {
			out.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--part--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = up.getInputStream()) {
			// The whole answer body is the file id.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The position of the list row showing a text that contains the given one. */
	protected int row(String listId, String text) {
		// Only rows on screen are children, so a row scrolled out of view is not found.
		AdapterView<?> list = (AdapterView<?>) device.find(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text))
				return list.getFirstVisiblePosition() + i;
		}
		throw new AssertionError("no row \"" + text + "\" in " + listId + ": " + device.texts());
	}

	protected View rowView(String listId, String text) {
		AdapterView<?> list = (AdapterView<?>) device.find(listId);
		// Back from position to child index, so the row must be on screen.
		return list.getChildAt(row(listId, text) - list.getFirstVisiblePosition());
	}

	private static boolean shows(View v, String text) {
		// Hidden views do not count; the text only has to be contained, not equal.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	/** A finger put on the middle of a list's row, moved by dx, dy pixels and lifted. */
	protected void drag(String listId, int position, float dx, float dy) {
		AdapterView<?> list = (AdapterView<?>) device.find(listId);
		// A row off screen gives null here, and the drag fails.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		device.drag(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, dx, dy);
	}

	/** A swipe to the left on the row that shows the text. */
	protected void swipeLeft(String listId, String text) {
		device.swipe(listId, row(listId, text));
	}

	protected boolean showing(String text) {
		// Unlike row(), the whole text must match exactly.
		return device.texts().contains(text);
	}
}
