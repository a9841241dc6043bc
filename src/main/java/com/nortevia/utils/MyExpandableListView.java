package com.nortevia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An expandable list that calls ExpandableListViewListener.onfresh when it is pulled down from its
 * top past a threshold and released.
 */
public class MyExpandableListView extends ExpandableListView {

	public interface ExpandableListViewListener {
		void onfresh();
	}

	private ExpandableListViewListener listener;
	private int threshold;
	private float downY;
	private boolean atTop;

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setExpandableListViewListener(ExpandableListViewListener l) {
		listener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			break;
		case MotionEvent.ACTION_UP:
			if (atTop && listener != null && ev.getY() - downY > threshold) {
				// a release after the pull is no tap on a row
				ev.setAction(MotionEvent.ACTION_CANCEL);
				listener.onfresh();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
