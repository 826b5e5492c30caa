// Small working replacement for Android-PickerView 3.2.x (com.bigkoo.pickerview, not served here):
// a plain vertical wheel. It holds an adapter, the current item and a cyclic flag, draws the items
// around the centre line with the centre/out colours and an optional label, scrolls by drag or tap,
// snaps to an item and then tells the OnItemSelectedListener. setCurrentItem does not tell it.
package com.bigkoo.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

public class WheelView extends View {

    public enum DividerType {
        FILL, WRAP
    }

    private static final int VISIBLE_ITEMS = 7;

    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private int currentItem;
    private String label;
    private boolean centerLabel = true;
    private int gravity = Gravity.CENTER;

    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Pixels the items are moved up from the current item while dragging or settling. */
    private float scrollOffset;
    private float lastY;
    private float downY;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private final int touchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setTextSize(16);
        paintDivider.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        applyColors();
    }

    public final void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        stopSettling();
        currentItem = clampIndex(currentItem);
        requestLayout();
        invalidate();
    }

    public final ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public final void setCurrentItem(int currentItem) {
        stopSettling();
        this.currentItem = clampIndex(currentItem);
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void isCenterLabel(Boolean isCenterLabel) {
        centerLabel = isCenterLabel != null && isCenterLabel;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /** Size in dp, as the picker takes it. */
    public final void setTextSize(float size) {
        if (size > 0) {
            float px = getResources().getDisplayMetrics().density * size;
            paintOuter.setTextSize(px);
            paintCenter.setTextSize(px);
            requestLayout();
            invalidate();
        }
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        applyColors();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        applyColors();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        applyColors();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    /** Kept between 1.2 and 2.0. */
    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier < 1.2f) multiplier = 1.2f;
        if (multiplier > 2.0f) multiplier = 2.0f;
        lineSpacingMultiplier = multiplier;
        requestLayout();
        invalidate();
    }

    private void applyColors() {
        paintOuter.setColor(textColorOut);
        paintCenter.setColor(textColorCenter);
        paintDivider.setColor(dividerColor);
        invalidate();
    }

    private int clampIndex(int index) {
        int count = getItemsCount();
        if (count == 0) return 0;
        if (cyclic) return ((index % count) + count) % count;
        return Math.max(0, Math.min(count - 1, index));
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        if (textHeight <= 0) textHeight = paintCenter.getTextSize();
        return Math.max(1f, textHeight * lineSpacingMultiplier);
    }

    private String textAt(int index) {
        Object item = adapter.getItem(index);
        String text = item == null ? "" : item.toString();
        if (label != null && !centerLabel) text = text + label;
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(itemHeight() * VISIBLE_ITEMS);
        int widest = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            widest = Math.max(widest, (int) Math.ceil(paintCenter.measureText(textAt(i))));
        }
        if (label != null && centerLabel) widest += (int) Math.ceil(paintCenter.measureText(label));
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(wanted + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Rows are drawn flat and all at one size, with the centre row in paintCenter and the rest in
     * paintOuter; the library's wheel draws them shrinking toward the edges, as on a turning drum.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) return;
        float itemH = itemHeight();
        float centerY = getHeight() / 2f;
        float top = centerY - itemH / 2f;
        float bottom = centerY + itemH / 2f;

        float widest = paintCenter.measureText(textAt(currentItem));
        float left = dividerType == DividerType.FILL ? 0 : Math.max(0, (getWidth() - widest) / 2f - itemH / 4f);
        float right = dividerType == DividerType.FILL ? getWidth() : Math.min(getWidth(), (getWidth() + widest) / 2f + itemH / 4f);
        if (Color.alpha(dividerColor) != 0) {
            canvas.drawLine(left, top, right, top, paintDivider);
            canvas.drawLine(left, bottom, right, bottom, paintDivider);
        }

        int steps = (int) Math.floor(scrollOffset / itemH);
        float frac = scrollOffset - steps * itemH;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int raw = currentItem + steps + i;
            if (!cyclic && (raw < 0 || raw >= count)) continue;
            int index = ((raw % count) + count) % count;
            float rowCenter = centerY + i * itemH - frac;
            boolean center = Math.abs(rowCenter - centerY) < itemH / 2f;
            Paint paint = center ? paintCenter : paintOuter;
            String text = textAt(index);
            float width = paint.measureText(text);
            float x;
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x = getPaddingLeft();
                    break;
                case Gravity.RIGHT:
                    x = getWidth() - getPaddingRight() - width;
                    break;
                default:
                    x = (getWidth() - width) / 2f;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = rowCenter - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, x, baseline, paint);
            if (center && label != null && centerLabel) {
                canvas.drawText(label, x + width + paint.getTextSize() / 4f, baseline, paintCenter);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) settleAnimator.end();
                downY = lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                clampOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float itemH = itemHeight();
                int target;
                if (Math.abs(event.getY() - downY) < touchSlop && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap moves the tapped row to the centre
                    target = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemH);
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // The library keeps a fling running and slowing down on its own timer. Here
                    // the release speed only adds whole items to the target, which settleTo
                    // reaches in 150 ms. For example, with itemH 40 px, an upward release at -4000
                    // px/s gives (int) (4000 / 320) = 12 more items.
                    int fling = (int) (-velocity / (itemH * 8));
                    target = currentItem + Math.round(scrollOffset / itemH) + fling;
                }
                velocityTracker.recycle();
                velocityTracker = null;
                settleTo(target);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void clampOffset() {
        if (cyclic) return;
        float itemH = itemHeight();
        float min = -currentItem * itemH;
        float max = (getItemsCount() - 1 - currentItem) * itemH;
        scrollOffset = Math.max(min, Math.min(max, scrollOffset));
    }

    private void settleTo(int target) {
        if (!cyclic) target = Math.max(0, Math.min(getItemsCount() - 1, target));
        final int finalTarget = target;
        float end = (target - currentItem) * itemHeight();
        settleAnimator = ValueAnimator.ofFloat(scrollOffset, end);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                if (!cancelled) select(finalTarget);
            }
        });
        settleAnimator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        scrollOffset = 0;
    }

    private void select(int target) {
        currentItem = clampIndex(target);
        scrollOffset = 0;
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(currentItem);
        }
    }
}
