/*
 * A swipe-to-reveal row that needs at least two children: child 0 is the menu and the last child
 * is the content that slides over it. A horizontal drag, taken over in onInterceptTouchEvent and
 * continued in onTouchEvent, moves the content by translationX. The content is held between minus
 * the menu width and zero. On release it animates fully open or fully closed through slideTo. The
 * down position and startTranslation are recorded on ACTION_DOWN and read by both touch handlers,
 * and updateMenuVisibility is rerun after every change of translation so the menu shows only while
 * the content is moved aside.
 */
package com.lannovia.exhibition.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示删除的列表行：最上层（最后一个）子 View 是内容，左滑后露出下层靠右的第一个子 View（删除按钮）。
 * A tap on the content while it is open closes it.
 */
public class SwipeFrameLayout extends FrameLayout {

    /**
     * The distance a finger must travel horizontally before a drag starts; shorter moves stay taps
     * for the children.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The content's translation at ACTION_DOWN, so a drag can start from the open position: with a
     * menu 200 wide, an open row dragged 50 to the right lands at -150.
     */
    private float startTranslation;
    private boolean dragging;

    public SwipeFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getContentView() {
        // With fewer than two children this returns null, and every public and touch method then
        // does nothing of its own.
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int getMenuWidth() {
        // Uses the menu's laid-out width, so it is 0 until the first layout and open() does not
        // move the content before that.
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    public boolean isOpen() {
        View content = getContentView();
        // Any nonzero translation counts as open, including a row partway through its closing
        // animation.
        return content != null && content.getTranslationX() != 0;
    }

    public void close() {
        slideTo(0);
    }

    public void open() {
        slideTo(-getMenuWidth());
    }

    private void slideTo(float translation) {
        View content = getContentView();
        if (content != null) {
            // The update listener reruns updateMenuVisibility on every frame, so the menu is
            // hidden in the frame where closing reaches 0.
            content.animate().translationX(translation).setDuration(150)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            updateMenuVisibility();
                        }
                    }).start();
        }
    }

    /**
     * The menu is shown only while the content is moved aside, so it never shows through.
     */
    private void updateMenuVisibility() {
        View content = getContentView();
        if (content != null) {
            // Only child 0 is touched here; with two or more children that is the menu and never
            // the content.
            getChildAt(0).setVisibility(content.getTranslationX() != 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Makes the first layout start with the menu invisible when the content is at 0.
        updateMenuVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled row comes back closed.
        View content = getContentView();
        if (content != null) {
            // The animation is cancelled first; otherwise a running slide would move the content
            // away from 0 again after the reset.
            content.animate().cancel();
            content.setTranslationX(0);
            updateMenuVisibility();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is only recorded and not intercepted, so the children still receive
                // the press.
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = content.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The drag is taken over only when the move is past the slop and more horizontal
                // than vertical. With a slop of 8, dx 20 and dy 5 is taken; dx 20 and dy 30 is
                // left to the parent for scrolling.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    // Stops the parent, for example a scrolling list, from taking back the gesture
                    // while the row is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the open content only closes the row.
                if (isOpen() && ev.getX() < getWidth() - getMenuWidth()) {
                    // With width 1080 and a menu 200 wide, a release at x below 880 lands on the
                    // content, and consuming it keeps the content's own click from firing.
                    close();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN makes the later events of a gesture that no child consumed
                // come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Unlike the intercept check, only the horizontal distance is tested here, because
                // vertical moves no child consumed have nowhere else to go.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // The drag is clamped to [-menuWidth, 0]. With a menu 200 wide and
                    // startTranslation 0, dx -260 gives -200 and dx +30 gives 0.
                    float translation = Math.max(-getMenuWidth(), Math.min(0, startTranslation + dx));
                    content.setTranslationX(translation);
                    updateMenuVisibility();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a menu 200 wide, releasing at -120 passes the midpoint of 100 and opens,
                // while -80 closes.
                if (dragging) {
                    dragging = false;
                    // Past half the menu width the row stays open.
                    if (-content.getTranslationX() > getMenuWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
