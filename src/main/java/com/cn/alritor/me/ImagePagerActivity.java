/*
 * Full-screen pager over the image addresses passed in the "image_urls" extra, starting at
 * "image_index" (default 0). The inner adapter builds each page as an ImageDetailFragment for one
 * address. A text indicator shows the 1-based position out of the total. The listener updates it
 * on every page change, and onCreate sets it once for the start page.
 */
package com.cn.alritor.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.cn.alritor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看票据图片
 */
public class ImagePagerActivity extends FragmentActivity {
	private ViewPager mPager;
	private TextView indicator;
	/**
	 * Read once from the intent and shared by the indicator and the adapter; its size is the page
	 * count, so the extra must be present.
	 */
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);

		int pagerPosition = getIntent().getIntExtra("image_index", 0);
		urls = getIntent().getStringArrayListExtra("image_urls");
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so the third of five images shows "3/5".
				indicator.setText((position + 1) + "/" + urls.size());
			}
		});
		mPager.setCurrentItem(pagerPosition);
		// Written directly, not left to the listener, so the start page's text is right even when
		// the selection does not change, as with index 0.
		indicator.setText((mPager.getCurrentItem() + 1) + "/" + urls.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The state adapter can drop off-screen fragments and later rebuild them through getItem,
	 * which makes a fresh fragment from the address each time.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(urls.get(position));
		}
	}
}
