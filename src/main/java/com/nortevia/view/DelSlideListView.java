package com.nortevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nortevia.activity.R;
import com.nortevia.utils.ListViewonSingleTapUpListenner;
import com.nortevia.utils.OnDeleteListioner;

/**
 * A list whose rows hold a delete control (id complete_action, delete_action or member_delete)
 * that is GONE in the row layout. A swipe to the left on a row that OnDeleteListioner.isCandelete
 * allows makes that row's control VISIBLE; a swipe to the right on it, or a touch on another row,
 * hides it again and calls onBack. A tap calls ListViewonSingleTapUpListenner.onSingleTapUp.
 */
public class DelSlideListView extends ListView implements AbsListView.RecyclerListener {

	private static final int[] CONTROL_IDS = { R.id.complete_action, R.id.delete_action, R.id.member_delete };

	private OnDeleteListioner deleteListioner;
	private ListViewonSingleTapUpListenner singleTapUpListenner;
	private int touchSlop;
	private float downX, downY;
	private int downPos;
	private boolean sliding, moved, ignore;
	private int openPos = INVALID_POSITION;
	private View openRow, openControl;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setRecyclerListener(this);
	}

	public void setDeleteListioner(OnDeleteListioner l) {
		deleteListioner = l;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner l) {
		singleTapUpListenner = l;
	}

	/** Hides the control of the swiped row, after its item has been removed. */
	public void deleteItem() {
		close();
	}

	private void open(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		for (int id : CONTROL_IDS) {
			View control = row.findViewById(id);
			if (control != null) {
				control.setVisibility(View.VISIBLE);
				openPos = position;
				openRow = row;
				openControl = control;
				return;
			}
		}
	}

	private void close() {
		if (openControl != null) {
			openControl.setVisibility(View.GONE);
		}
		openPos = INVALID_POSITION;
		openRow = null;
		openControl = null;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// a recycled row must not bring its open control to another item
		if (view == openRow) {
			close();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPos = pointToPosition((int) downX, (int) downY);
			sliding = false;
			moved = false;
			ignore = false;
			if (openRow != null && downPos != openPos) {
				// a touch elsewhere only closes the open row
				close();
				deleteListioner.onBack();
				ignore = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (ignore) {
				return true;
			}
			if (!sliding && !moved && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& downPos != INVALID_POSITION && deleteListioner != null
					&& deleteListioner.isCandelete(downPos)) {
				sliding = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (sliding) {
				return true;
			}
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (ignore) {
				return true;
			}
			if (sliding) {
				if (dx < 0 && openRow == null) {
					open(downPos);
				} else if (dx > 0 && openRow != null) {
					close();
					deleteListioner.onBack();
				}
				return true;
			}
			if (moved && Math.abs(dx) > Math.abs(dy)) {
				// a sideways drag on a row that cannot slide is no tap on the row
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			if (!moved && singleTapUpListenner != null) {
				singleTapUpListenner.onSingleTapUp();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
