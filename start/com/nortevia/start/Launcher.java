package com.nortevia.start;

import android.app.Notification;
import android.content.Intent;

import com.nortevia.base.QHApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app on Robolectric as a device would, from its launcher activity, then follows
 * the steps file named by -Dsteps, one action a line:
 * tap ID-OR-TEXT | type ID-OR-HINT TEXT | pick LIST-ID ROW | swipe LIST-ID ROW | pull LIST-ID | back |
 * push | notification | relaunch | wait SECONDS | # comment.
 * In typed text, {sms} stands for the code of the last SMS the phone got (the code the server sent).
 * After each step it prints the top screen, its texts (dialogs and popups too), any toast, the
 * notifications shown and any intent that leaves the app, and saves the screen under
 * target/screens/. The backend stand-in must be running on 127.0.0.1, its port given by
 * -Dbackend.port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private int shot;
	private int toasts;
	private int leaving;

	@Test
	public void run() throws Exception {
		Device.network(System.getProperty("backend.port", "8099"));
		Device device = new Device();
		device.tapIcon();
		// Shown before settling, so the launcher screen is captured before any looper work.
		show(device, "start");
		device.settle();
		show(device, "started");
		String steps = System.getProperty("steps");
		List<String> lines = steps == null ? new ArrayList<String>()
				: Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			// The third part keeps its spaces, e.g. "type name 王 芳" types "王 芳".
			String[] step = line.trim().split("\\s+", 3);
			try {
				// Blank lines, "#" comments and unknown words are skipped and not shown.
				if (!act(device, step, line.trim()))
					continue;
			} catch (IllegalArgumentException e) {
				System.out.println("== " + line.trim() + "\ncannot: " + e.getMessage());
				continue;
			}
			show(device, line.trim());
		}
	}

	private boolean act(Device device, String[] step, String line) {
		switch (step[0]) {
		case "tap":
			// Everything after "tap", so a text with spaces works.
			device.tap(line.substring(4).trim());
			return true;
		case "type":
			device.type(step[1], step.length > 2 ? step[2].replace("{sms}",
					String.valueOf(QHApplication.application.getAndroidRegisterValidateCode())) : "");
			return true;
		case "pick":
			device.pick(step[1], Integer.parseInt(step[2]));
			return true;
		case "swipe":
			device.swipe(step[1], Integer.parseInt(step[2]));
			return true;
		case "pull":
			device.pull(step[1]);
			return true;
		case "back":
			device.back();
			return true;
		case "push":
			device.push();
			return true;
		case "notification":
			device.openNotification();
			return true;
		case "relaunch":
			device.relaunch();
			return true;
		case "wait":
			// Seconds may be fractional, e.g. "wait 1.5" runs 1500 ms.
			device.run((long) (Double.parseDouble(step[1]) * 1000));
			return true;
		default:
			return false;
		}
	}

	private void show(Device device, String step) {
		System.out.println("== " + step);
		if (device.top() == null)
			System.out.println("screen: none, the app has closed its last screen");
		else
			System.out.println("screen: " + device.top().getClass().getSimpleName());
		System.out.println("texts: " + String.join(" | ", device.texts()));
		// Only the latest toast is printed, even if several came since the last step.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// leaving keeps its place across steps, so each outside intent is printed once.
		for (; leaving < device.outside.size(); leaving++) {
			Intent intent = device.outside.get(leaving);
			System.out.println("leaves the app: " + intent.getAction() + " " + intent.getData()
					+ (intent.getType() == null ? "" : " " + intent.getType()));
		}
		for (Notification shown : device.notifications())
			System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		if (device.top() == null)
			return;
		// Numbered from 01 in step order, e.g. 03-LoadingActivity.png.
		File png = new File("target/screens/" + String.format("%02d", ++shot) + "-"
				+ device.top().getClass().getSimpleName() + ".png");
		device.screenshot(png);
		System.out.println("picture: " + png);
	}
}
