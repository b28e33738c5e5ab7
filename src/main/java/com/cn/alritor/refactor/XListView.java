/*
 * ListView with a fixed text header for pull-to-refresh and an optional "查看更多" footer for loading
 * more. dispatchTouchEvent measures how far a touch moved between down and up, and calls onRefresh
 * when the list is at the top. Clicking the footer calls onLoadMore once, and further clicks are
 * ignored until stopLoadMore. The owner sets the listener, calls stopRefresh and stopLoadMore when
 * its work ends, and may update the time text.
 */
package com.cn.alritor.refactor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的 ListView。头部占第 0 行，所以数据从第 1 行开始。
 */
public class XListView extends ListView {

	private IXListViewListener mListViewListener;
	private TextView mHeaderHint, mHeaderTime, mFooter;
	/**
	 * True from a footer click until stopLoadMore; clicks in between are ignored.
	 */
	private boolean mPullLoading = false;
	/**
	 * Keeps setPullLoadEnable from adding the footer twice or removing one that is not there.
	 */
	private boolean mFooterAdded = false;
	/**
	 * Raw Y of the last down event, or -1 when no gesture is in progress.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 10dp in pixels: at density 2.0 this is 20, giving the header 10px top and bottom and the
		// footer 20px.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setPadding(0, pad / 2, 0, pad / 2);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderTime = new TextView(context);
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderTime.setText("最后更新：刚刚");
		mHeaderTime.setTextSize(12);
		header.addView(mHeaderHint);
		header.addView(mHeaderTime);
		// Not selectable, so tapping the header does nothing; it still takes position 0.
		addHeaderView(header, null, false);

		mFooter = new TextView(context);
		mFooter.setText("查看更多");
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, pad, 0, pad);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mPullLoading) {
					mPullLoading = true;
					mFooter.setText("正在加载...");
					mListViewListener.onLoadMore();
				}
			}
		});
	}

	/** 是否显示底部的“查看更多” */
	public void setPullLoadEnable(boolean enable) {
		if (enable && !mFooterAdded) {
			addFooterView(mFooter, null, false);
			mFooterAdded = true;
		} else if (!enable && mFooterAdded) {
			removeFooterView(mFooter);
			mFooterAdded = false;
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mHeaderHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooter.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	/** 在列表顶部向下拉过一段距离后松开，就刷新 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getRawY() - mDownY;
			if (mDownY >= 0 && getFirstVisiblePosition() == 0
					&& pulled > 60 * getResources().getDisplayMetrics().density) {
				mHeaderHint.setText("正在刷新...");
				// The listener must be set before the first touch; stopRefresh only resets the
				// hint text.
				mListViewListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		// Always passed on, so normal scrolling and clicks work alongside the pull check.
		return super.dispatchTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
