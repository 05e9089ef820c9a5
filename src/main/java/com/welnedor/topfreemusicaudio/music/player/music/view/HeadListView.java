/*
 * ListView that draws an extra pinned header over the top of its rows. The header is measured and
 * laid out alongside the rows but is not a child; dispatchDraw draws it after them. On every
 * layout, configureHeaderView asks the adapter for the state of the first visible position. It
 * then hides the header, pins it at the top, or shifts it up and fades it as the next section
 * pushes in. The adapter must implement HeaderAdapter.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定显示当前分组字母的ListView。
 */
public class HeadListView extends ListView {

    private static final int MAX_ALPHA = 255;

    private HeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    /**
     * 状态：0 不显示，1 显示在顶部，2 被下一组顶上去
     */
    public interface HeaderAdapter {
        int getHeaderState(int position);

        void configureHeader(View header, int position, int alpha);
    }

    public HeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter without HeaderAdapter throws ClassCastException here. A null adapter passes
        // the cast and makes configureHeaderView do nothing.
        mAdapter = (HeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (mAdapter == null) {
            return;
        }
        switch (mAdapter.getHeaderState(position)) {
            case 0:
                mHeaderViewVisible = false;
                break;
            case 1:
                mAdapter.configureHeader(mHeaderView, position, MAX_ALPHA);
                // Lays the header out again only when it is not already at the top.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case 2:
                // Example: with header height 40 and first row bottom 30, y=-10 and
                // alpha=255*30/40=191, so the header is raised 10px and partly faded. When the
                // bottom reaches 0, the header is fully above the list and alpha is 0.
                int bottom = getChildAt(0).getBottom();
                int y = 0;
                int alpha = MAX_ALPHA;
                if (bottom < mHeaderViewHeight) {
                    y = bottom - mHeaderViewHeight;
                    alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
                }
                mAdapter.configureHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
