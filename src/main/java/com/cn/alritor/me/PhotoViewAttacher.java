/*
 * Wires two listeners onto an ImageView. The touch listener stores each event's position, and the
 * click listener, which fires after the touch ends, reports that last position as fractions of the
 * view's width and height.
 */
package com.cn.alritor.me;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片查看：点击图片时把点击位置（相对图片宽高的比例）交给 OnPhotoTapListener。
 */
public class PhotoViewAttacher {
	private ImageView mImageView;
	private OnPhotoTapListener mPhotoTapListener;
	private float mTapX, mTapY;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTapX = event.getX();
				mTapY = event.getY();
				// Returning false leaves the event to the view, so its click handling still runs
				// and reads the stored coordinates.
				return false;
			}
		});
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fractions are of the view's size, not of the drawn bitmap: a tap at (150,
				// 100) on a 300×400 view gives (0.5, 0.25). A listener must be set before the
				// first click.
				mPhotoTapListener.onPhotoTap(v, mTapX / v.getWidth(), mTapY / v.getHeight());
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/** 图片换了以后重新布局 */
	public void update() {
		mImageView.requestLayout();
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
