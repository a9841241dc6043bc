package com.nortevia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortevia.activity.LoadingActivity;
import com.nortevia.activity.MyPushMessageReceiver;
import com.nortevia.stub.BackendServer;
import com.nortevia.stub.ContactsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part in running the app under Robolectric, and no more: it starts each activity the
 * app asks for and keeps them as a back stack (a finished activity is destroyed and the one below
 * resumes, with its result), runs the main looper and the clock, and gives what a phone has: its
 * own number, contacts, pictures in its storage and playable intro videos. The launcher and the
 * tests act on the app through it, as a user would: taps, typing, list rows, swipes, pulls, back,
 * notifications; and it does the push service's part of delivering a message.
 */
public class Device {
	public static final String PHONE_NUMBER = "13912345678";
	public final Application app = RuntimeEnvironment.getApplication();
	/** Intents that leave the app (a browser page, an install), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * Kept in step with requestCodes: both share one index per screen, bottom first.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * -1 marks a screen started without asking for a result.
	 */
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	public Device() {
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE_NUMBER);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// One number is stored with spaces and one without.
		ContactsProvider.add("王芳", "137 0000 0001");
		ContactsProvider.add("张伟", "13912340001");
		for (int i = 1; i <= 5; i++) {
			// Each video lasts 60 s and takes 500 ms to prepare.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.server.example/video" + i + ".mp4"),
					new ShadowMediaPlayer.MediaInfo(60000, 500));
		}
		// Storage is mounted before its directory is used for the pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < colors.length; i++) {
			// Three plain 64x48 pictures, IMG_1.png to IMG_3.png, red, green and blue.
			Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(colors[i]);
			save(picture, new File(camera, "IMG_" + (i + 1) + ".png"));
		}
	}

	/**
	 * The phone's network: every http and https request goes through the proxy on this machine's
	 * port (the backend stand-in, or a closed port for a server out of reach), and the stand-in's
	 * certificate is trusted.
	 */
	public static void network(String port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		System.setProperty("javax.net.ssl.trustStore", BackendServer.KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", "backend");
	}

	/** Starts the app as the launcher icon does, and lets it work. */
	public Activity launch() {
		tapIcon();
		settle();
		return top();
	}

	/** The launcher icon tapped: the launcher activity comes up; nothing has run yet. */
	public void tapIcon() {
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class), -1);
	}

	/** Every screen of the app closed, then the launcher icon tapped again; what the app saved stays. */
	public Activity relaunch() {
		// Top down: only the top screen is resumed, so only it is paused and stopped; the ones
		// below were stopped when covered.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			controller.get().finish();
			if (i == stack.size() - 1)
				controller.pause().stop();
			controller.destroy();
		}
		stack.clear();
		// Cleared with the stack so their indexes stay matched.
		requestCodes.clear();
		return launch();
	}

	/** Starts one activity of the app directly, as another app or the system would. */
	public Activity start(Intent intent) {
		open(intent, -1);
		run(500);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets the app work for about the given time: main looper, clock, network answers, new screens. */
	public void run(long millis) {
		// Each pass advances the looper's clock 20 ms and sleeps 20 ms of real time, so background
		// threads can answer; run(0) still makes one pass.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Lets the app work until its screen has stayed the same for a second (five seconds at the most). */
	public void settle() {
		// Five unchanged 200 ms runs make the second; if the screen stops changing after run 2,
		// run 7 ends it at about 1.4 s.
		long end = System.currentTimeMillis() + 5000;
		String before = null;
		int still = 0;
		while (still < 5 && System.currentTimeMillis() < end) {
			run(200);
			// The screen is compared by its class and texts only.
			String now = top() + " " + texts();
			still = now.equals(before) ? still + 1 : 0;
			before = now;
		}
	}

	/** Runs until the condition holds, for ten seconds at the most; tells whether it held. */
	public boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// A condition that already holds returns true before anything runs.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			run(50);
		}
		return true;
	}

	private void open(Intent intent, int requestCode) {
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			if (!stack.isEmpty())
				stack.get(stack.size() - 1).stop();
			stack.add(controller);
			// Added with the controller so both lists keep the same index.
			requestCodes.add(requestCode);
			controller.setup();
			// After setup, once the views exist.
			createSurfaces(controller.get().getWindow().getDecorView());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A shown screen's surfaces come up, as a device makes them; Robolectric makes none itself. */
	private void createSurfaces(View v) {
		if (v instanceof SurfaceView) {
			// Only surfaceCreated is sent; surfaceChanged and surfaceDestroyed never are.
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceCreated(((SurfaceView) v).getHolder());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				createSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Starts what the app asked to start, and destroys what it finished. */
	private void follow() {
		// what the app started, from a screen or from none (a notification), as the system hears it
		ShadowInstrumentation system = shadowOf(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		IntentForResult next;
		// Each call takes one start off the system's queue; null means none is left.
		while ((next = ReflectionHelpers.callInstanceMethod(system, "getNextStartedActivityForResult")) != null) {
			// Only an explicit intent for this package opens a screen; implicit ones and other
			// apps' go to outside.
			if (next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(app.getPackageName()))
				open(next.intent, next.requestCode);
			else
				outside.add(next.intent);
		}
		// From the top down, so removing an index leaves the ones still to visit in place.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (!controller.get().isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			if (wasTop)
				controller.pause().stop();
			controller.destroy();
			stack.remove(i);
			int requestCode = requestCodes.remove(i);
			// A screen finished beneath the top is removed without resuming anything.
			if (wasTop && !stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				// The result comes before the screen below resumes, as on a device.
				if (requestCode >= 0)
					shadowOf(below.get()).callOnActivityResult(requestCode,
							shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
				below.restart().resume();
			}
		}
	}

	/** The windows on screen from the top activity up: its own, then its dialogs and popups. */
	public List<View> windows() {
		// Windows in the order they were added; those of screens below the top come before its
		// decor view and are left out.
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<View> shown = new ArrayList<View>();
		Activity top = top();
		if (top == null)
			return shown;
		// If the top's decor is not in the list, indexOf gives -1 and every window is taken.
		int from = Math.max(0, views.indexOf(top.getWindow().getDecorView()));
		for (View v : views.subList(from, views.size())) {
			if (v.isShown())
				shown.add(v);
		}
		return shown;
	}

	/** The view named by its id or showing the text, in the topmost window that has one. */
	public View find(String idOrText) {
		List<View> windows = windows();
		// From the last added window down, so a dialog's view wins over the screen beneath.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = find(windows.get(i), idOrText);
			if (v != null)
				return v;
		}
		return null;
	}

	private View find(View v, String idOrText) {
		if (!v.isShown())
			return null;
		// The first match, depth first; hidden subtrees are skipped.
		if (idOrText.equals(idName(v)) || v instanceof TextView && idOrText.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), idOrText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private String idName(View v) {
		try {
			return v.getId() == View.NO_ID ? null : app.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Taps a view: its click, or its parent's, as a finger would; touch listeners get the touch. */
	public void tap(String idOrText) {
		View v = need(idOrText);
		Object info = ReflectionHelpers.getField(v, "mListenerInfo");
		View clickable = v;
		// Only the tapped view's touch listener is looked at; info is cleared for parents, which
		// are checked for clicks only.
		while (info == null || ReflectionHelpers.getField(info, "mOnTouchListener") == null) {
			if (clickable.isClickable() || clickable.hasOnClickListeners()) {
				clickable.performClick();
				settle();
				return;
			}
			if (!(clickable.getParent() instanceof View))
				break;
			clickable = (View) clickable.getParent();
			info = null;
		}
		// Without a clickable view, a down and an up at the centre, 50 ms apart.
		long down = SystemClock.uptimeMillis();
		touch(v, down, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, down, 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
		settle();
	}

	/** A finger put on the view at x, y, moved by dx, dy in ten steps and lifted (a swipe, a pull). */
	public void drag(View v, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, 0, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++)
			touch(v, down, 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		touch(v, down, 220, MotionEvent.ACTION_UP, x + dx, y + dy);
		run(800);
	}

	/** A finger drawn leftwards across row n of a list, far enough to open a row that slides. */
	public void swipe(String listId, int n) {
		AdapterView<?> list = (AdapterView<?>) need(listId);
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null)
			throw new IllegalArgumentException("no row " + n + " shown in " + listId);
		// A third of the list's width, e.g. 360 px on a 1080 px list.
		drag(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, -list.getWidth() / 3f, 0);
	}

	/** A finger put on the top of a list and pulled down, as to refresh it. */
	public void pull(String listId) {
		View list = need(listId);
		// From y 1, the list's top edge, 400 px down.
		drag(list, list.getWidth() / 2f, 1, 0, 400);
	}

	private static void touch(View v, long down, long after, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	public void type(String idOrHint, String text) {
		((TextView) need(idOrHint)).setText(text);
		run(200);
	}

	/** Picks row n of a list (for an expandable list, n counts the visible groups and children). */
	public void pick(String listId, int n) {
		AdapterView<?> list = (AdapterView<?>) need(listId);
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null)
			row = list.getAdapter().getView(n, null, list);
		list.performItemClick(row, n, list.getItemIdAtPosition(n));
		settle();
	}

	/** The push service's part: one new message handed to the app as its broadcast. */
	public void push() {
		// setPackage keeps the broadcast within this app.
		app.sendBroadcast(new Intent(MyPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName()));
		run(200);
	}

	/** The notifications the app has posted and that are still shown. */
	public List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** A finger on the latest notification: it goes if it cancels itself, and its content intent is sent. */
	public void openNotification() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		StatusBarNotification latest = null;
		for (StatusBarNotification shown : manager.getActiveNotifications()) {
			// With >=, of two notifications with the same time the later one in the list wins.
			if (latest == null || shown.getNotification().when >= latest.getNotification().when)
				latest = shown;
		}
		if (latest == null)
			throw new IllegalArgumentException("no notification is shown");
		if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
			manager.cancel(latest.getTag(), latest.getId());
		try {
			latest.getNotification().contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** The back key, to the topmost window. */
	public void back() {
		List<View> windows = windows();
		// With no window shown, screen() throws if no screen is open either.
		View window = windows.isEmpty() ? screen().getWindow().getDecorView() : windows.get(windows.size() - 1);
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private View need(String idOrText) {
		View v = find(idOrText);
		if (v == null)
			throw new IllegalArgumentException("no view \"" + idOrText + "\" on " + screen().getClass().getSimpleName()
					+ ": " + texts());
		return v;
	}

	/** The top screen; what needs one cannot be done when the app has none open. */
	private Activity screen() {
		if (top() == null)
			throw new IllegalArgumentException("no screen of the app is open");
		return top();
	}

	/** The texts a person sees on the screen, dialogs and popups included. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View window : windows())
			texts(window, texts);
		return texts;
	}

	private void texts(View v, List<String> texts) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	/** Draws the screen, windows over the activity, into a PNG file. */
	public void screenshot(File file) {
		View decor = top().getWindow().getDecorView();
		// createBitmap rejects a zero size, which a view has before layout.
		Bitmap screen = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		int[] at = new int[2];
		for (View window : windows()) {
			window.getLocationOnScreen(at);
			if (at[0] == 0 && at[1] == 0 && window != decor) {
				// Robolectric does not place dialogs; a device centres them.
				at[0] = (decor.getWidth() - window.getWidth()) / 2;
				at[1] = (decor.getHeight() - window.getHeight()) / 2;
			}
			canvas.save();
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			canvas.restore();
		}
		save(screen, file);
	}

	private static void save(Bitmap bitmap, File file) {
		// The file must have a parent path.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless; the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Robolectric's own TabHost keeps the tab indicators outside the TabWidget and cannot switch
	 * tabs under FragmentTabHost; a device runs the real one. robolectric.properties names these two.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
