package com.nortevia.centres;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.AppTest;

import java.util.ArrayList;
import java.util.List;

/**
 * What the centres' tests add to the device: the screen as a person sees it, drawn, without the
 * pages a ViewPager keeps ready beside the shown one, and a finger drawn across a view (swipe, pull).
 */
public abstract class CentreTest extends AppTest {

	/** The texts on screen, dialogs and popups included. */
	protected List<String> seen() {
		frame();
		List<String> texts = new ArrayList<String>();
		for (View window : device.windows())
			collect(window, null, texts);
		return texts;
	}

	/** The view on screen with the id name or showing the text, topmost window first. */
	protected View onScreen(String idOrText) {
		frame();
		List<View> windows = device.windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			List<View> found = new ArrayList<View>();
			collect(windows.get(i), idOrText, found);
			if (!found.isEmpty())
				return found.get(0);
		}
		throw new IllegalArgumentException("not on screen: " + idOrText + " in " + seen());
	}

	/** Draws the windows as a phone does each frame: scrolls that animate (a pager turning) move on drawing. */
	private void frame() {
		for (View window : device.windows())
			window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
					Bitmap.Config.ARGB_8888)));
	}

	@SuppressWarnings("unchecked")
	private void collect(View v, String idOrText, List<?> out) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
		if (idOrText == null && text)
			((List<String>) out).add(((TextView) v).getText().toString());
		else if (idOrText != null && (text && idOrText.equals(((TextView) v).getText().toString())
				|| v.getId() > 0 && idOrText.equals(device.app.getResources().getResourceEntryName(v.getId()))))
			((List<View>) out).add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), idOrText, out);
	}

	/** Taps the view on screen: its click, or that of the nearest parent that takes clicks. */
	protected void click(String idOrText) {
		View v = onScreen(idOrText);
		while (!v.isClickable() && !v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		device.run(800);
	}

	/** Draws a finger across the view by dx, dy from its centre, and lifts it. */
	protected void drag(View v, float dx, float dy) {
		device.drag(v, v.getWidth() / 2f, v.getHeight() / 2f, dx, dy);
	}
}
