/*
 * ListView that floats one row above the others while it is dragged. startDrag hides the source
 * row and asks the FloatViewManager for a view of the same size. dragTo moves that view, and
 * stopDrag finds the target row, restores the source row and reports from and to to the
 * DropListener. removeItem only forwards to the RemoveListener. The list changes no data itself,
 * and a non-null mFloatView is what marks a drag in progress.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序、可点击删除的播放队列列表。触摸由DragSortController处理。
 */
public class DragSortListView extends ListView {

    private FloatViewManager mFloatViewManager;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private boolean mDragEnabled = true;

    private View mFloatView;
    private View mSrcView;
    private int mSrcPos;
    private int mFloatTop;
    private int mDeltaY;

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    /**
     * 开始拖动position这一行
     *
     * @param deltaY 手指到这一行顶部的距离
     */
    public boolean startDrag(int position, int deltaY) {
        // Refuses a second drag while one is active, and any drag when dragging is disabled or no
        // manager is set.
        if (!mDragEnabled || mFloatViewManager == null || mFloatView != null) {
            return false;
        }
        mSrcView = getChildAt(position - getFirstVisiblePosition());
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        mFloatView.measure(MeasureSpec.makeMeasureSpec(mSrcView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mSrcView.getHeight(), MeasureSpec.EXACTLY));
        mFloatView.layout(0, 0, mSrcView.getWidth(), mSrcView.getHeight());
        mSrcView.setVisibility(INVISIBLE);
        mSrcPos = position;
        mDeltaY = deltaY;
        mFloatTop = mSrcView.getTop();
        // Stops parent views from taking over the moves while the row is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    public void dragTo(int y) {
        // Keeps the finger at the same offset into the row as at the start: a finger at 300 with
        // deltaY 20 puts the row's top at 280.
        mFloatTop = y - mDeltaY;
        invalidate();
    }

    /**
     * 在y处放下，落点是y所在的那一行
     */
    public void stopDrag(int y) {
        // The target is the last visible child whose top is at or above y. Example: with first
        // visible position 10 and child tops 0, 60 and 120, y=130 gives 12, and a y above every
        // child keeps 10. The result is then capped at the last item.
        int to = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTop() <= y) {
                to = getFirstVisiblePosition() + i;
            }
        }
        to = Math.min(to, getCount() - 1);
        mSrcView.setVisibility(VISIBLE);
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        mSrcView = null;
        invalidate();
        if (mDropListener != null) {
            mDropListener.drop(mSrcPos, to);
        }
    }

    public boolean isDragging() {
        return mFloatView != null;
    }

    public void removeItem(int which) {
        if (mRemoveListener != null) {
            mRemoveListener.remove(which);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            // Drawn after the children, so the floating row appears above them.
            canvas.translate(0, mFloatTop);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
