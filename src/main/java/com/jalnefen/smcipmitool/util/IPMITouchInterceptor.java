package com.jalnefen.smcipmitool.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place while a drop listener is set: a row is picked
 * up where the finger goes down and dropped at the row under the finger when it goes up.
 */
public class IPMITouchInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mDragPos = INVALID_POSITION;

	public IPMITouchInterceptor(Context context) {
		super(context);
	}

	public IPMITouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void removeDropListener() {
		mDropListener = null;
		mDragPos = INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDragPos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (mDragPos != INVALID_POSITION)
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDropListener != null && mDragPos != INVALID_POSITION) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					int to = pointToPosition((int) ev.getX(), (int) ev.getY());
					if (to != INVALID_POSITION && to != mDragPos)
						mDropListener.drop(mDragPos, to);
					mDragPos = INVALID_POSITION;
					invalidateViews();
					return true;
				case MotionEvent.ACTION_CANCEL:
					mDragPos = INVALID_POSITION;
					return true;
				default:
					return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
