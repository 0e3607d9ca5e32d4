// Stand-in for IndexableListView (woozzu): a ListView with an A-Z index bar taken from its SectionIndexer adapter.
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity, mBarWidth, mMargin;
    private boolean mIndexEnabled, mIndexing;
    private int mCurrentSection = -1;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mBarWidth = 20 * mDensity;
        mMargin = 10 * mDensity;
    }

    // the index bar replaces the platform's fast scroller
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexEnabled = enabled;
        invalidate();
    }

    private SectionIndexer indexer() {
        ListAdapter a = getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a instanceof SectionIndexer ? (SectionIndexer) a : null;
    }

    private Object[] sections() {
        SectionIndexer s = indexer();
        return s == null || s.getSections() == null ? new Object[0] : s.getSections();
    }

    private RectF bar() {
        return new RectF(getWidth() - mMargin - mBarWidth, mMargin, getWidth() - mMargin, getHeight() - mMargin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        // In this stub the bar is drawn whenever indexing is on; the library's index bar appears
        // on touch or scroll and fades out again after a while.
        if (!mIndexEnabled || sections.length == 0) return;
        RectF bar = bar();
        mPaint.setColor(Color.argb(mIndexing ? 96 : 48, 0, 0, 0));
        canvas.drawRoundRect(bar, 5 * mDensity, 5 * mDensity, mPaint);
        float step = bar.height() / sections.length;
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Math.min(12 * mDensity, step * 0.9f));
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * i + (step + mPaint.getTextSize()) / 2 - mDensity, mPaint);
        }
        if (mIndexing && mCurrentSection >= 0) {
            float size = 70 * mDensity;
            RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
            mPaint.setColor(Color.argb(160, 0, 0, 0));
            canvas.drawRoundRect(box, 8 * mDensity, 8 * mDensity, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(40 * mDensity);
            canvas.drawText(String.valueOf(sections[mCurrentSection]), box.centerX(), box.centerY() + 14 * mDensity, mPaint);
        }
    }

    private boolean onBar(MotionEvent ev) {
        return mIndexEnabled && sections().length > 0 && bar().contains(ev.getX(), ev.getY());
    }

    private void jumpTo(float y) {
        Object[] sections = sections();
        RectF bar = bar();
        mCurrentSection = Math.max(0, Math.min(sections.length - 1, (int) ((y - bar.top) / (bar.height() / sections.length))));
        setSelection(indexer().getPositionForSection(mCurrentSection) + getHeaderViewsCount());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onBar(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!onBar(ev)) break;
            mIndexing = true;
            jumpTo(ev.getY());
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mIndexing) break;
            jumpTo(ev.getY());
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mIndexing) break;
            mIndexing = false;
            mCurrentSection = -1;
            invalidate();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
