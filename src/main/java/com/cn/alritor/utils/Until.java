/*
 * Two static image helpers that share no state. creatfile writes a bitmap as a JPEG into the app's
 * cache directory and returns its absolute path, or "" when there is no bitmap or the write fails.
 * getxtsldraw reads an image file back at reduced size by decoding twice: first only the bounds,
 * to pick a power-of-two sample size, then the pixels with that size.
 */
package com.cn.alritor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class Until {

	/** 把图片保存成 JPEG 文件，返回文件路径（失败时返回 ""） */
	public static String creatfile(Context context, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return "";
		}
		// The same name always maps to the same cache file, so a later call with that name
		// overwrites the earlier image.
		File file = new File(context.getCacheDir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// 90 is the quality on the 0 to 100 JPEG scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return file.getAbsolutePath();
	}

	/** 按缩小的比例解码图片，避免大图占用太多内存（没有图片时返回 null） */
	public static Bitmap getxtsldraw(Context context, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		// allocates no pixels, so even a very large file costs no bitmap memory here.
		opts.inJustDecodeBounds = true;
		try {
			FileInputStream in = new FileInputStream(path);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int scale = 1;
			// Doubles the scale until both sides, after integer division, are 800 or less; e.g.
			// 3000x2000 goes 1, then 2 (1500 still too wide), then 4 (750x500), so the scale is 4.
			while (opts.outWidth / scale > 800 || opts.outHeight / scale > 800) {
				scale *= 2;
			}
			opts.inJustDecodeBounds = false;
			// The loop only produces powers of two, which the decoder applies as an exact sample
			// size.
			opts.inSampleSize = scale;
			in = new FileInputStream(path);
			// The first stream was consumed by the bounds pass, so this decode reads from a
			// freshly opened stream on the same path.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
