/*
 * Slides a menu in from the left beside full-width content inside a horizontal scroll view, where
 * scroll x runs from 0 (open) to the menu width (closed). onMeasure sizes the menu to the width
 * minus the right pad and the content to the full width. Each scroll change scales the content
 * between 0.8 and 1, shifts the menu by up to 70% of its width and reports the ratio to the
 * listener. On release the view animates to the nearer end. While closed, horizontal moves are
 * left to the content when a view under the finger can scroll that way.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.nineoldandroids.view.ViewHelper;

/**
 * 侧滑菜单：唯一的子View是横向LinearLayout，第0个是菜单，第1个是内容。
 * 菜单宽度 = 屏幕宽度 - menuRightPad，打开时内容缩小到0.8。
 */
public class SlidingMenu extends HorizontalScrollView {

    private View mMenu;
    private View mContent;
    private int mMenuWidth;
    private int mMenuRightPad;
    /**
     * Set as soon as an open or close starts, not when its animation ends.
     */
    private boolean isOpen;
    /**
     * X of the last ACTION_DOWN; the move's sign gives the drag direction.
     */
    private float mDownX;
    /**
     * Only one animation is kept, so a new slide can cancel the running one.
     */
    private ValueAnimator mAnimator;
    private OnChangeScaleListener listener;

    public interface OnChangeScaleListener {
        /**
         * @param scale      1为关闭，0为完全打开
         * @param rightScale 内容的缩放比例
         * @param contentLeft 内容左边在屏幕上的位置
         */
        void onChanged(float scale, double rightScale, int contentLeft);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuRightPad(int menuRightPad) {
        mMenuRightPad = menuRightPad;
        requestLayout();
    }

    public void setListener(OnChangeScaleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Requires the single child to be a ViewGroup holding the menu at index 0 and the content
        // at index 1.
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        mMenu = wrapper.getChildAt(0);
        mContent = wrapper.getChildAt(1);
        mMenuWidth = width - mMenuRightPad;
        // The widths go into the layout params before super.onMeasure, so the wrapper is measured
        // with them.
        mMenu.getLayoutParams().width = mMenuWidth;
        mContent.getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // After a layout change the scroll is set again to match isOpen: 0 when open, the menu
            // width when closed.
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 菜单关闭时，内容里能横向滑动的View（如ViewPager翻回上一页）优先处理
                int dx = (int) (ev.getX() - mDownX);
                // The x is turned from this view's coordinates into the content's by adding the
                // scroll offset and subtracting the content's left; returning false leaves the
                // gesture to the content.
                if (!isOpen && canScroll(mContent, dx, (int) ev.getX() + getScrollX() - mContent.getLeft(), (int) ev.getY())) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release picks the nearer end: with a menu width of 600, a scroll of 350 closes
                // and 300 opens. Returning true consumes the event instead of passing it to the
                // scroll view.
                if (getScrollX() > mMenuWidth / 2) {
                    closeMenu();
                } else {
                    openMenu();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Walks from v down to the child under (x, y), topmost child first, and is true if any view on
     * that path can scroll against the finger; x and y are in v's coordinates.
     */
    private boolean canScroll(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = x + v.getScrollX();
            int sy = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (sx >= child.getLeft() && sx < child.getRight() && sy >= child.getTop() && sy < child.getBottom()
                        && canScroll(child, dx, sx - child.getLeft(), sy - child.getTop())) {
                    return true;
                }
            }
        }
        // A finger moving right (dx > 0) needs content able to scroll left, hence -dx; a dx of 0
        // never counts.
        return dx != 0 && v.canScrollHorizontally(-dx);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // scale is 0 when open and 1 when closed; e.g. l = 300 with a menu width of 600 gives 0.5
        // and a content scale of 0.9.
        float scale = l * 1.0f / mMenuWidth;
        float rightScale = 0.8f + 0.2f * scale;
        // The pivot is the left edge at mid-height, so the content shrinks towards the menu.
        ViewHelper.setPivotX(mContent, 0);
        ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);
        ViewHelper.setScaleX(mContent, rightScale);
        ViewHelper.setScaleY(mContent, rightScale);
        ViewHelper.setTranslationX(mMenu, mMenuWidth * scale * 0.7f);
        if (listener != null) {
            // contentLeft is the menu width minus the scroll; e.g. 600 - 300 = 300.
            listener.onChanged(scale, rightScale, mMenuWidth - l);
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void openMenu() {
        smoothTo(0);
        isOpen = true;
    }

    public void closeMenu() {
        smoothTo(mMenuWidth);
        isOpen = false;
    }

    private void smoothTo(int x) {
        // Cancelling first keeps two animations from fighting over the scroll position.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starting from the current scroll lets a half-dragged menu finish from where the finger
        // left it, in 250 ms.
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scrollTo((Integer) animator.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * ViewPager退回上一页后，内容回到关闭时的位置
     */
    public void scrollBack() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Jumps straight to the closed position, with no animation.
        scrollTo(mMenuWidth, 0);
        isOpen = false;
    }

    public int getContentWidth() {
        return mContent.getWidth();
    }

    public int getContentHeight() {
        return mContent.getHeight();
    }
}
