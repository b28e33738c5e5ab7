/*
 * Callbacks for drag, fling and scale gestures, passing offsets, velocities and focus points.
 */
package com.cn.alritor.me;

public interface OnGestureListener {

	
	public void onDrag(float dx, float dy);
	
	
	public void onFling(float startX, float startY, float velocityX, float velocityY);
	
	//内容针对当前操作图片放大缩小
	public void onScale(float scaleFactor, float fx, float fy);
}
