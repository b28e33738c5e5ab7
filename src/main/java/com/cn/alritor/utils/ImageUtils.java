/*
 * Two helpers for Universal Image Loader: display options that use the default avatar for loading,
 * empty and failed images, and a loader that fills a list slot asynchronously.
 */
package com.cn.alritor.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.cn.alritor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

/**
 * Universal Image Loader: 头像显示用的设置，票据图片的加载
 */
public class ImageUtils {

	public static DisplayImageOptions getOption() {
		// Returns a new options object on each call; memory and disc caching are both on, which is
		// why Updata_userphoto clears both after an upload.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_useravatar)
				.showImageForEmptyUri(R.drawable.default_useravatar)
				.showImageOnFail(R.drawable.default_useravatar)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** Adds a place for the image at the end of the list and puts its bitmap there once it has loaded. */
	public static void loadInto(final List<Bitmap> list, String url) {
		// Example: on a list of 2, the slot is index 2 and the list grows to 3 with null there
		// until the bitmap arrives. A failed load leaves null, and removing earlier items
		// meanwhile would make the fixed index point elsewhere.
		final int index = list.size();
		list.add(null);
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				list.set(index, loadedImage);
			}
		});
	}
}
