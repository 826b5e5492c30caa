package com.lannovia.exhibition.component.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lannovia.exhibition.R;

public class PointIndicator extends ViewPagerIndicator {

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mRadius;   //点半径
    private int mInterval;   //点之间间距
    private int mCount;
    private int mCurrentPosition;
    private int mHeight;
    private int mSelectRadius;      //选中点半径

    public PointIndicator(Context context) {
        this(context, null);
    }

    public PointIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PointIndicator);

        mRadius = typedArray.getDimensionPixelSize(R.styleable.PointIndicator_pi_radius, 10);
        mSelectRadius = typedArray.getDimensionPixelSize(R.styleable.PointIndicator_pi_select_radius, 10);
        mSelectedPaint.setColor(typedArray.getColor(R.styleable.PointIndicator_pi_selected_color, ContextCompat.getColor(context, R.color.colorPrimary)));
        mUnselectedPaint.setColor(typedArray.getColor(R.styleable.PointIndicator_pi_unselected_color, ContextCompat.getColor(context, R.color.background)));
        mInterval = typedArray.getDimensionPixelSize(R.styleable.PointIndicator_pi_interval, 10);

        typedArray.recycle();

        setWillNotDraw(false);
    }

    @Override
    protected void onCountChanged(int count) {
        mCount = count;
        requestLayout();
    }

    @Override
    protected void onSelectPositionChanged(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        for (int i = 0; i < mCount; i++) {
            Paint paint = i == mCurrentPosition ? mSelectedPaint : mUnselectedPaint;
            if (mHeight != 0){
                if (i == mCurrentPosition){
                    //绘制选中的点
                    canvas.drawCircle((mRadius * 2 + mInterval) * i + paddingLeft + mSelectRadius, mHeight/2, mSelectRadius, paint);
                }else {
                    if (i > mCurrentPosition){
                        //绘制选中点右边的点
                        canvas.drawCircle((mRadius * 2 + mInterval) * i + paddingLeft + mRadius + (mSelectRadius - mRadius) * 2, mHeight / 2, mRadius, paint);
                    }else {
                        //绘制选中点左边的点
                        canvas.drawCircle((mRadius * 2 + mInterval) * i + paddingLeft + mRadius, mHeight / 2, mRadius, paint);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    private int measureLong(int measureSpec) {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int result = getPaddingLeft() + getPaddingRight() + (mCount - 1) * 2 * mRadius + (mCount - 1) * mInterval + mSelectRadius * 2;

        return Math.min(result, specSize);
    }

    private int measureShort(int measureSpec) {
        int result = mSelectRadius * 2 + getPaddingTop() + getPaddingBottom();

        mHeight = View.resolveSize(result, measureSpec);
        return mHeight;
    }
}
