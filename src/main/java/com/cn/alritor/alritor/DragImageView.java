/*
 * ImageView subclass with only the layout-inflation constructor and no added behaviour.
 */
package com.cn.alritor.alritor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可拖动的图片
 */
public class DragImageView extends ImageView {

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
