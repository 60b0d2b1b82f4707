/*
 * Places the first visible child at this view's full width and the other visible children side by
 * side past its right edge. It reveals them by scrolling the whole view horizontally between 0 and
 * their summed width. A horizontal move beyond the touch slop is intercepted. Moves drag the
 * scroll offset, and release snaps open or closed through a Scroller that computeScroll applies
 * frame by frame. A static reference to the open row, shared by all instances, lets opening one
 * row smoothly close another; reset closes it without animation.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are action buttons laid
 * out to its right, shown by swiping the row to the left. One row is open at a time.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Shared by every instance. It is cleared when its row closes or reset runs, and replaced when
     * another row opens.
     */
    private static SwipeMenuLayout openMenu;

    private final Scroller scroller;
    private final int touchSlop;
    private boolean swipeEnable = true;
    private boolean dragging;
    private float downX;
    private float lastX;
    /**
     * Recomputed on each measure as the summed width of the visible menu children. It bounds the
     * scroll range, and half of it is the open/close threshold.
     */
    private int menuWidth;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Closes whichever row is open, at once. */
    public static void reset() {
        if (openMenu != null) {
            openMenu.scrollTo(0, 0);
            openMenu = null;
        }
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void smoothClose() {
        if (openMenu == this) {
            openMenu = null;
        }
        // Animates from the current offset back to 0. The scroller only tracks positions, and
        // invalidate leads to computeScroll, which applies each step.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
    }

    private void smoothOpen() {
        // Closes the other row first so only one is open. smoothClose clears openMenu only when
        // openMenu is the row being closed, so it is set to this row on the next line.
        if (openMenu != null && openMenu != this) {
            openMenu.smoothClose();
        }
        openMenu = this;
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content child is measured against the parent's specs. Its height then becomes
            // the exact height given to every menu child.
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                // An UNSPECIFIED width lets each menu child take its natural width.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content spans this view's measured width, so menus start just outside the
            // visible area. Example: a 360 px row with menus 80 and 100 wide places them at
            // 360–440 and 440–540, and menuWidth is 180.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        // DOWN only records the start point and never intercepts, so taps still reach the content.
        // Interception starts with the first MOVE more than touchSlop from downX, and the parent
        // is told not to take the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX, and the result is clamped to [0,
                // menuWidth]. Example: scrollX 50, lastX 200, new x 170 gives 80.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: with menuWidth 180, a release at scrollX 91 opens the row, and one at
                // 90 closes it.
                if (getScrollX() > menuWidth / 2) {
                    smoothOpen();
                } else {
                    smoothClose();
                }
                return true;
            // Returning true for DOWN and any other action keeps this view receiving the rest of
            // the gesture.
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // Runs during drawing. postInvalidate requests another frame until the scroller reports it
        // has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
