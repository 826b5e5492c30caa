/*
 * Draws a row of images whose count, size and gaps come from XML attributes given as percentages
 * of the screen width, and turns horizontal touches into a score. The constructors read the
 * attributes, then build the image views once. The left-edge table filled there is what both the
 * touch handler and setScore compare against. Each score change, by finger or by setScore,
 * repaints every image and is reported to an optional OnSelectListener.
 */
package com.lannovia.exhibition.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovia.exhibition.R;

/**
 * 自定义评分框（默认有五个）
 */
public class RatingView extends LinearLayout {

    /**
     * Pixel sizes derived in initAttr; all three are fractions of the screen width, the height
     * included.
     */
    private float imageWidth;
    private float imageHeight;
    private float interval;
    private int selectImageRes;
    private int unSelectImageRes;
    private boolean isTouchEnable;
    /**
     * Read from score_number with a default of 5 and used to size both arrays, so a negative value
     * makes the allocation in initView throw.
     */
    private int number ;//多少个

    private ImageView[] mImages;
    //左位置记录
    private int[]  mImagesLeft;


    /**
     * Number of selected images, from 0 up to number.
     */
    private int score;
    private Context mContext;
    private OnSelectListener onSelectListener;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAttr(attrs);
        initView();
    }

    /**
     * The percent attributes are strings parsed with Float.valueOf, so a non-numeric value throws
     * NumberFormatException, while a missing image resource or blank percent throws
     * IllegalArgumentException. For example, on a 1080 px wide screen a width of "10" gives 108 px
     * and an interval of "2" gives 21.6 px.
     */
    private void initAttr(AttributeSet attrs) {
        Point size = new Point();
        WindowManager wm =  (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RatingView);
        selectImageRes = typedArray.getResourceId(R.styleable.RatingView_score_selectImage, -1);
        unSelectImageRes = typedArray.getResourceId(R.styleable.RatingView_score_unSelectImage,-1);
        String intervalPercent = typedArray.getString(R.styleable.RatingView_score_intervalPercent);
        number = typedArray.getInt(R.styleable.RatingView_score_number,5);
        String widthPercent = typedArray.getString(R.styleable.RatingView_score_imageWidthPercent);
        String heightPercent = typedArray.getString(R.styleable.RatingView_score_imageHeightPercent);
        isTouchEnable = typedArray.getBoolean(R.styleable.RatingView_score_touchEnable,true);
        if (selectImageRes==-1)
            throw new IllegalArgumentException("illegal argument exception, has an illegal score_selectImage");
        if (unSelectImageRes==-1)
            throw new IllegalArgumentException("illegal argument exception, has an illegal score_unSelectImage");
        if (intervalPercent==null||intervalPercent.trim().length()<=0)
            throw new IllegalArgumentException("illegal argument exception, has an illegal score_intervalPercent");
        if (widthPercent==null||widthPercent.trim().length()<=0)
            throw new IllegalArgumentException("illegal argument exception, has an illegal score_imageWidthPercent");
        if (heightPercent==null||heightPercent.trim().length()<=0)
            throw new IllegalArgumentException("illegal argument exception, has an illegal score_imageHeightPercent");
        float rateWidth = Float.valueOf(widthPercent);
        float rateHeight = Float.valueOf(heightPercent);
        float rate = Float.valueOf(intervalPercent);
        imageWidth = rateWidth/100*screenWidth;
        imageHeight = rateHeight/100*screenWidth;
        interval = rate/100*screenWidth;
        typedArray.recycle();
    }



    /**
     * Adds the images in order, all unselected; only images after the first get the left margin.
     * With 108 px images and a 21.6 px gap the recorded edges are 0, 129, 258, 387, 516, because
     * both values are truncated to int before summing.
     */
    private void initView() {
        mImages = new ImageView[number];
          mImagesLeft = new int[number];
        for (int i=0;i<number;i++){//默认显示5个imageview
            ImageView view = new ImageView(mContext);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            if (i!=0){
                layoutParams.setMargins((int)interval,0,0,0);
            }
            layoutParams.width = (int)imageWidth;
            layoutParams.height = (int)imageHeight;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(layoutParams);
            view.setImageResource(unSelectImageRes);
            addView(view, i);
            mImages[i] = view;
            mImagesLeft[i]= ((int)imageWidth+(int)interval)*i;
        }
    }

    public void setTouchEnable(boolean isTouchEnable){
        this.isTouchEnable = isTouchEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch go to the parents.
        if(!isTouchEnable)
            return false;
        // ACTION_DOWN has no case, yet the true returned below keeps this view receiving the rest
        // of the gesture.
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                // An image counts as selected when its left edge lies strictly left of the finger.
                // With edges 0, 129, 258, a finger at x=200 selects two images and gives score 2,
                // while x=0 selects none.
                score = 0;
                for (int i=0;i<mImages.length;i++){
                    if (mImagesLeft[i]<currentX){
                        mImages[i].setImageResource(selectImageRes);
                        score = i+1;
                    }else {
                        mImages[i].setImageResource(unSelectImageRes);
                    }
                }
                if (onSelectListener!=null)
                    onSelectListener.onSelect(score);
                break;
            case MotionEvent.ACTION_UP:
                // Applies the same edge test at the release point and reports the score once more.
                float upX = event.getX();
                for (int i=0;i<mImages.length;i++){
                    if (mImagesLeft[i]<upX){
                        mImages[i].setImageResource(selectImageRes);
                        score = i+1;
                    }else {
                        mImages[i].setImageResource(unSelectImageRes);
                    }
                }
                if (onSelectListener!=null)
                    onSelectListener.onSelect(score);
                break;
        }
        return true;
    }

    public int getScore() {
        return score;
    }

    /**
     * The stored score is truncated, but drawing compares the raw value: 3.5 selects indices 0 to
     * 2 (2 <= 2.5) and stores 3. The listener is notified here just as for a touch.
     */
    public void setScore(double matchScore) {
        this.score = (int)matchScore;
        for (int i=0;i<mImages.length;i++){
            mImages[i].setImageResource(i<=matchScore-1?selectImageRes:unSelectImageRes);
        }
        if (onSelectListener!=null)
            onSelectListener.onSelect(score);
}

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener{
        void onSelect(int score);
    }

}
