// Stand-in for XListView (Maxwin, app's customised copy with paging): ListView with pull-down refresh header and load-more footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String HEADER_NORMAL = "下拉刷新", HEADER_READY = "松开刷新数据", LOADING = "正在加载...",
            FOOTER_NORMAL = "查看更多", FOOTER_READY = "松开载入更多", FOOTER_LAST = "已经是最后一页";

    private final Scroller mScroller;
    private final LinearLayout mHeaderBox, mFooter, mFooterBox;
    private final TextView mHeaderHint, mFooterHint;
    private final ProgressBar mHeaderProgress, mFooterProgress;
    private final int mBarHeight, mPullLoadDelta;
    private IXListViewListener mListener;
    private float mLastY = -1;
    private boolean mRefreshing, mLoading, mPullLoadEnable, mScrollHeader;
    private int mPageCount = -1, mNextPage;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        float d = getResources().getDisplayMetrics().density;
        mBarHeight = (int) (60 * d);
        mPullLoadDelta = (int) (50 * d);
        LinearLayout header = new LinearLayout(context), headerRow = bar(context);
        mHeaderBox = new LinearLayout(context);
        mHeaderBox.setGravity(Gravity.BOTTOM);
        mHeaderBox.addView(headerRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
        mHeaderHint = (TextView) headerRow.getChildAt(1);
        mHeaderProgress = (ProgressBar) headerRow.getChildAt(0);
        // The header shows only a spinner and a hint in this stub; the library's header also has
        // an arrow that turns as the pull crosses the threshold.
        mHeaderHint.setText(HEADER_NORMAL);
        header.addView(mHeaderBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        LinearLayout footer = mFooter = new LinearLayout(context);
        mFooterBox = bar(context);
        mFooterHint = (TextView) mFooterBox.getChildAt(1);
        mFooterProgress = (ProgressBar) mFooterBox.getChildAt(0);
        mFooterBox.setVisibility(GONE);
        footer.addView(mFooterBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
        mFooterBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    private static LinearLayout bar(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        box.addView(progress);
        TextView hint = new TextView(context);
        hint.setPadding(16, 0, 16, 0);
        box.addView(hint);
        return box;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterBox.setVisibility(enable ? VISIBLE : GONE);
        if (enable) updateFooter();
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        updateFooter();
    }

    public void setNextPage(int nextPage) {
        mNextPage = nextPage;
        updateFooter();
    }

    public void setFooterViewText(String text) {
        mFooterBox.setVisibility(VISIBLE);
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(text);
    }

    private boolean isLastPage() {
        return mPageCount >= 0 && mNextPage > mPageCount;
    }

    private void updateFooter() {
        if (mLoading) return;
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(isLastPage() ? FOOTER_LAST : FOOTER_NORMAL);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(GONE);
            mHeaderHint.setText(HEADER_NORMAL);
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            updateFooter();
        }
    }

    private void startLoadMore() {
        if (mLoading || mRefreshing || !mPullLoadEnable || isLastPage()) return;
        mLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(LOADING);
        if (mListener != null) mListener.onLoadMore();
    }

    private int headerHeight() {
        return mHeaderBox.getLayoutParams().height;
    }

    private void setHeaderHeight(int h) {
        mHeaderBox.getLayoutParams().height = Math.max(0, h);
        mHeaderBox.requestLayout();
    }

    private void resetHeader() {
        int h = headerHeight(), target = mRefreshing && h > mBarHeight ? mBarHeight : (mRefreshing ? h : 0);
        mScrollHeader = true;
        mScroller.startScroll(0, h, 0, target - h, 300);
        invalidate();
    }

    private int footerPull() {
        return mFooter.getPaddingBottom();
    }

    private void setFooterPull(int p) {
        p = Math.max(0, p);
        mFooter.setPadding(0, 0, 0, p);
        if (!mLoading && mPullLoadEnable && !isLastPage()) mFooterHint.setText(p > mPullLoadDelta ? FOOTER_READY : FOOTER_NORMAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) mLastY = ev.getRawY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            if (getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
                setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
                if (!mRefreshing) mHeaderHint.setText(headerHeight() > mBarHeight ? HEADER_READY : HEADER_NORMAL);
                setSelection(0);
            } else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1 && (footerPull() > 0 || dy < 0)) {
                setFooterPull(footerPull() - (int) (dy / 1.8f));
            }
            break;
        default:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0 && headerHeight() > 0) {
                // Every pull past the bar height starts a refresh here; the library lets
                // setPullRefreshEnable turn pull-to-refresh off.
                if (!mRefreshing && headerHeight() > mBarHeight) {
                    mRefreshing = true;
                    mHeaderProgress.setVisibility(VISIBLE);
                    mHeaderHint.setText(LOADING);
                    if (mListener != null) mListener.onRefresh();
                }
                resetHeader();
            }
            if (footerPull() > 0) {
                if (footerPull() > mPullLoadDelta) startLoadMore();
                mScrollHeader = false;
                mScroller.startScroll(0, footerPull(), 0, -footerPull(), 300);
                invalidate();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollHeader) setHeaderHeight(mScroller.getCurrY()); else setFooterPull(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
