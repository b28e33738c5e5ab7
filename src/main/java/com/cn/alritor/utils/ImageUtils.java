package com.cn.alritor.utils;

import com.cn.alritor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 头像显示用的 Universal Image Loader 设置
 */
public class ImageUtils {

	public static DisplayImageOptions getOption() {
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_useravatar)
				.showImageForEmptyUri(R.drawable.default_useravatar)
				.showImageOnFail(R.drawable.default_useravatar)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}
}
