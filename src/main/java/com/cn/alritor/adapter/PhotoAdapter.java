/*
 * Shows a list of image URLs as image rows, loading each one into a recycled ImageView through
 * Picasso. The list passed to the constructor is kept by reference, so getCount and getView follow
 * any later changes the caller makes to it.
 */
package com.cn.alritor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.alritor.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotoAdapter extends BaseAdapter{
	private List<String> urlList;
	private Context context;
	private List<Bitmap> imgList;
	
	public PhotoAdapter(Context context,List<String> imgList){
		this.context=context;
		this.urlList=imgList;
	}
	
	public class bean
	{  
		ImageView upimg_pic;
	}
	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Replaced by the tagged holder when a recycled view is given.
		bean holder = new bean();
		if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.upitem_imgview, null);
            ImageView upimg_pic=(ImageView)view.findViewById(R.id.upimg_pic);
            holder.upimg_pic=upimg_pic;
            // Set only when the row is inflated; on recycled rows Picasso's placeholder replaces
            // the previous image while the new URL loads.
            holder.upimg_pic.setImageResource(R.drawable.empty_photo);
            view.setTag(holder);
        } else {
            holder = (bean)view.getTag();
        }
		
		// Picasso cancels any earlier request still bound to this ImageView, so a fast-scrolled
		// row does not end up showing a stale image.
		Picasso.with(context)
		.load(urlList.get(position))
		.placeholder(R.drawable.empty_photo)
		.into(holder.upimg_pic);
		return view;
	}

}
