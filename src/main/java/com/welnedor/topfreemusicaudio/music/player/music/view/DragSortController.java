/*
 * Turns raw touches on a DragSortListView into drag and remove actions. On press it finds the row
 * under the finger and notes whether the press hit the drag handle or the remove button. Once the
 * finger travels past the touch slop, a handle press starts a drag through startDrag; later moves
 * go to dragTo and the lift goes to stopDrag. A remove press lifted before passing the slop calls
 * removeItem. As FloatViewManager it builds the dragged row's floating image from a bitmap
 * snapshot and frees that bitmap when the list discards it.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * DragSortListView的触摸处理：按住拖动把手拖动排序，点击删除按钮删除。
 * 只支持拖动开始方式ON_DRAG和删除方式CLICK_REMOVE。
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /**
     * 在把手上按下并移动后开始拖动
     */
    public static final int ON_DRAG = 1;
    /**
     * 点击删除按钮删除
     */
    public static final int CLICK_REMOVE = 0;

    private DragSortListView mListView;
    private int mTouchSlop;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled;
    private int mDragInitMode;
    private int mRemoveMode;
    private int mFloatBGColor;
    private Bitmap mFloatBitmap;

    /**
     * Adapter position pressed on the drag handle, or -1. It is reset once the drag starts.
     */
    private int mHitPos = -1;
    /**
     * Position whose remove button was pressed, or -1. It is dropped as soon as the finger passes
     * the slop, so a scroll that began over the button never deletes.
     */
    private int mRemovePos = -1;
    private int mDownY;
    /**
     * Distance of the finger below the row's top at press time. It is passed to startDrag so the
     * floating row keeps the same offset under the finger.
     */
    private int mDeltaY;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
        // Distance in pixels a finger must travel before a press counts as movement.
        mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    public void setBackgroundColor(int color) {
        mFloatBGColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHitPos = -1;
                mRemovePos = -1;
                int position = mListView.pointToPosition(x, y);
                if (position != AdapterView.INVALID_POSITION) {
                    View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    // The handle is checked first, so a press on a view that is both handle and
                    // remove button prepares a drag, not a removal.
                    if (mSortEnabled && mDragInitMode == ON_DRAG && isHit(row, mDragHandleId, x, y)) {
                        mHitPos = position;
                        mDownY = y;
                        mDeltaY = y - row.getTop();
                    } else if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE && isHit(row, mClickRemoveId, x, y)) {
                        mRemovePos = position;
                        mDownY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mListView.isDragging()) {
                    mListView.dragTo(y);
                    return true;
                }
                // Only vertical travel counts. With slop 16 and a press at y=100, moving to 117
                // gives 17 > 16 and starts the drag, while 116 does not.
                if (Math.abs(y - mDownY) > mTouchSlop) {
                    mRemovePos = -1;
                    if (mHitPos != -1 && mListView.startDrag(mHitPos, mDeltaY)) {
                        mHitPos = -1;
                        // Once the drag begins the list gets a cancel, so it drops its pressed
                        // state and does not also treat the gesture as a click or scroll.
                        cancelListTouch(ev);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListView.isDragging()) {
                    mListView.stopDrag(y);
                    return true;
                }
                // A cancel never removes; only a real lift on a still-armed remove press does.
                if (mRemovePos != -1 && ev.getAction() == MotionEvent.ACTION_UP) {
                    cancelListTouch(ev);
                    mListView.removeItem(mRemovePos);
                    mRemovePos = -1;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 让ListView结束自己的按下/点击处理
     */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mListView.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * (x, y)是否落在row里id对应的View上
     */
    private boolean isHit(View row, int id, int x, int y) {
        View v = row.findViewById(id);
        if (v == null) {
            return false;
        }
        int left = row.getLeft();
        int top = row.getTop();
        // Adds the left and top of the target and each ancestor below row to the row's own offset,
        // giving the target's bounds in list coordinates. findViewById only returns row or its
        // descendants, so the walk ends at row.
        for (View p = v; p != row; p = (View) p.getParent()) {
            left += p.getLeft();
            top += p.getTop();
        }
        return x >= left && x < left + v.getWidth() && y >= top && y < top + v.getHeight();
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        row.setPressed(false);
        // Snapshot of the row as currently drawn. setPressed(false) comes first so the pressed
        // highlight is not captured in the image.
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        ImageView floatView = new ImageView(mListView.getContext());
        floatView.setBackgroundColor(mFloatBGColor);
        floatView.setImageBitmap(mFloatBitmap);
        return floatView;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        // The image is cleared before recycling, so the ImageView never draws a recycled bitmap.
        mFloatBitmap.recycle();
        mFloatBitmap = null;
    }
}
