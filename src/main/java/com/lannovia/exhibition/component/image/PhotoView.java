/*
 * Shows a full-screen zoom overlay over a host activity. After setAttachActivity and setAttachView
 * are called, showScaleImage records the source image's geometry, hides the attached view, shows
 * the overlay and sets the window to full screen. It then fades in the background and animates the
 * ScaleImageView from the recorded geometry. Tapping the enlarged image calls hideScaleView, which
 * animates back to that geometry, then fades the background out, restores the attached view and
 * leaves full screen. An optional listener is told before showing and after the fade-out ends.
 */
package com.lannovia.exhibition.component.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannovia.exhibition.R;

public class PhotoView extends FrameLayout {

    FrameLayout mFlScale;

    ImageView mIvScaleBg;

    ScaleImageView mScaleIv;

    private Context mContext;

    /**
     * Stores the source geometry captured on show and reused on hide, so the image returns to the
     * same place; it is null until the first show.
     */
    private ImageInfo mImageInfo;

    /**
     * Host whose window gets the full-screen flag; must be set before showScaleImage or it throws.
     */
    private Activity mAttachActivity;

    /**
     * Hidden while the overlay shows and made visible again on hide; must be set before
     * showScaleImage.
     */
    private View mAttachView;

    /**
     * Duration in milliseconds for both background fades.
     */
    private long mDuration = 300;

    /**
     * Background alpha fades: 0 to 1 on show, and 1 to 0 on hide.
     */
    private AlphaAnimation scaleIn = new AlphaAnimation(0.0f, 1.0f);

    private AlphaAnimation scaleOut = new AlphaAnimation(1.0f, 0.0f);

    private OnScaleListener listener;

    public PhotoView(@NonNull Context context) {
        this(context, null);
    }

    public PhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setAttachActivity(Activity attachActivity) {
        mAttachActivity = attachActivity;
    }

    public void setAttachView(View view) {
        mAttachView = view;
    }

    public Activity getAttachActivity() {
        return mAttachActivity;
    }

    public View getAttachView() {
        return mAttachView;
    }

    /**
     * Updates only the two background fades.
     */
    public void setDuration(long millisecond) {
        mDuration = millisecond;
        scaleIn.setDuration(mDuration);
        scaleOut.setDuration(mDuration);
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views directly to this
        // FrameLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_photo_scale, this);
        mIvScaleBg = view.findViewById(R.id.image_view_photo_scale_background);
        mScaleIv = view.findViewById(R.id.scale_view_photo_scale_image);
        mFlScale = view.findViewById(R.id.frame_view_photo_scale);

        mScaleIv.enable();
        mScaleIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideScaleView();
            }
        });

        // Fade durations start from mDuration's value at construction, 300 ms; setDuration changes them.
        scaleIn.setDuration(mDuration);
        scaleOut.setDuration(mDuration);
    }

    public ImageView getScaleImage() {
        return mScaleIv;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mScaleIv.setImageBitmap(bitmap);
    }

    public void setImageResource(int imageRes) {
        mScaleIv.setImageResource(imageRes);
    }

    /**
     * 显示大图
     */
    public void showScaleImage(ScaleImageView view) {
        // Both checks run before the listener is called, so a missing attachment throws without
        // calling beforeShowScaleView.
        if (mAttachActivity == null) {
            throw new RuntimeException("you need to set attach activity");
        }
        if (mAttachView == null) {
            throw new RuntimeException("you need to set attach view");
        }
        if (listener != null) {
            listener.beforeShowScaleView();
        }
        // Here the geometry comes from the view itself; the ImageView overload computes it with
        // ScaleImageView.getImageViewInfo.
        mImageInfo = view.getInfo();
        mAttachView.setVisibility(INVISIBLE);
        mFlScale.setVisibility(VISIBLE);
        setFullScreen(true);
        mIvScaleBg.startAnimation(scaleIn);
        mScaleIv.animFrom(mImageInfo);
    }

    /**
     * 显示大图
     */
    public void showScaleImage(ImageView view) {
        if (mAttachActivity == null) {
            throw new RuntimeException("you need to set attach activity");
        }
        if (mAttachView == null) {
            throw new RuntimeException("you need to set attach view");
        }
        if (listener != null) {
            listener.beforeShowScaleView();
        }
        mImageInfo = ScaleImageView.getImageViewInfo(view);
        mAttachView.setVisibility(INVISIBLE);
        mFlScale.setVisibility(VISIBLE);
        setFullScreen(true);
        mIvScaleBg.startAnimation(scaleIn);
        mScaleIv.animFrom(mImageInfo);
    }

    /**
     * 隐藏大图
     */
    public void hideScaleView() {
        // The restore steps are handed to animTo as a Runnable; mImageInfo must already be set by
        // a show call.
        mScaleIv.animTo(mImageInfo, new Runnable() {
            @Override
            public void run() {
                mIvScaleBg.startAnimation(scaleOut);
                mAttachView.setVisibility(VISIBLE);
                mFlScale.setVisibility(INVISIBLE);
                setFullScreen(false);
            }
        });

        // Each hide replaces the fade-out listener, which calls afterHideScaleView when the 1-to-0
        // fade ends.
        scaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.afterHideScaleView();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Adds or clears FLAG_FULLSCREEN on the host window; relies on mAttachActivity being non-null,
     * which the show methods check.
     */
    private void setFullScreen(boolean flag) {
        if (flag) {
            mAttachActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mAttachActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.listener = listener;
    }

    /**
     * True while the overlay frame is visible, from show until the restore steps passed to animTo
     * have run.
     */
    public boolean isScale() {
        return mFlScale.getVisibility() == VISIBLE;
    }

    public interface OnScaleListener {

        void beforeShowScaleView();

        void afterHideScaleView();

    }
}
