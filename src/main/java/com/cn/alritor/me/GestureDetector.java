/*
 * Contract for a touch handler that takes MotionEvents, reports whether it is scaling, and
 * notifies an OnGestureListener.
 */
package com.cn.alritor.me;

import android.view.MotionEvent;

public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent event);
	public boolean isScaling();
	public void setOnGestureListener(OnGestureListener listener);
}
