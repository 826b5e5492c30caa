/*
 * Shows a picture that zooms from a thumbnail's screen bounds into its own place, and later back
 * again. Both animations rely on computeTransform, which compares the target ImageInfo with where
 * this view currently draws its picture and returns scale and translation with the pivot at the
 * top left. Any pinch scale and running animation are cleared before each animation, so transforms
 * never stack. Pinch zoom stays off until enable() builds the detector.
 */
package com.lannovia.exhibition.component.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的大图：animFrom 从缩略图的位置放大到自身位置，animTo 缩回缩略图的位置；enable 之后可双指缩放。
 */
public class ScaleImageView extends ImageView {

    private static final long DURATION = 300;
    /**
     * Pinch scale is held between 1 and this value.
     */
    private static final float MAX_SCALE = 3f;

    private boolean zoomEnabled = false;
    private float gestureScale = 1f;
    private ScaleGestureDetector scaleDetector;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns on pinch zoom.
     */
    public void enable() {
        zoomEnabled = true;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to [1, MAX_SCALE]: at scale 2.5, a factor of 1.5 gives 3.75, which is
                // stored as 3.
                gestureScale = Math.max(1f, Math.min(MAX_SCALE, gestureScale * detector.getScaleFactor()));
                // Putting the pivot at the fingers' midpoint makes the zoom centre there; animFrom
                // and animTo set it back to 0.
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(gestureScale);
                setScaleY(gestureScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled && scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            // Multi-finger events are consumed so ImageView's own handling never sees half a
            // pinch, and single-finger events still reach it.
            if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public ImageInfo getInfo() {
        return getImageViewInfo(this);
    }

    public static ImageInfo getImageViewInfo(ImageView imageView) {
        ImageInfo info = new ImageInfo();
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // Both rectangles are in screen pixels, so thumbnails and this view can be compared even
        // when they sit in different windows.
        info.rect.set(location[0], location[1],
                location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
        info.imageRect.set(getLocalImageRect(imageView));
        info.imageRect.offset(location[0], location[1]);
        return info;
    }

    /**
     * The picture's bounds in the view's own coordinates.
     */
    private static RectF getLocalImageRect(ImageView imageView) {
        RectF rect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        Drawable drawable = imageView.getDrawable();
        // Without a drawable, or with one that has no intrinsic size, the whole view counts as the
        // picture.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF drawableRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            Matrix matrix = imageView.getImageMatrix();
            if (matrix != null) {
                matrix.mapRect(drawableRect);
            }
            // The image matrix works inside the padding, so the padding is added to reach view
            // coordinates.
            drawableRect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
            // Clipping to the view drops the parts a cropping scale type pushes off-screen. When
            // there is no overlap, RectF.intersect leaves the view's rectangle as it was.
            rect.intersect(drawableRect);
        }
        return rect;
    }

    /**
     * Zooms from the given bounds to where this view draws its picture.
     */
    public void animFrom(final ImageInfo from) {
        // Before layout the size is 0, so the call is retried once after the next layout pass. If
        // the size is still 0 then, nothing animates.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        animFrom(from);
                    }
                }
            });
            return;
        }
        // Clears any pinch zoom and a running animTo, so the transform below starts from identity.
        resetGesture();
        applyTransform(from);
        // setListener(null) drops a listener an earlier animTo left on the shared animator, which
        // would otherwise run its onEnd at the end of this animation.
        animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                .setDuration(DURATION).setListener(null).start();
    }

    /**
     * Zooms back to the given bounds, then runs the runnable.
     */
    public void animTo(ImageInfo to, final Runnable onEnd) {
        resetGesture();
        // With no target or no size, onEnd runs at once, so callers can rely on it being called.
        if (to == null || getWidth() == 0 || getHeight() == 0) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        // computeTransform assumes the top-left pivot, which a pinch may have moved.
        setPivotX(0);
        setPivotY(0);
        float[] t = computeTransform(to);
        animate().scaleX(t[0]).scaleY(t[1]).translationX(t[2]).translationY(t[3])
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so later animations on the same animator do not run
                        // onEnd again. The view is then put back to identity for its next use.
                        animate().setListener(null);
                        setScaleX(1f);
                        setScaleY(1f);
                        setTranslationX(0f);
                        setTranslationY(0f);
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                }).start();
    }

    private void resetGesture() {
        // Cancels before resetting; otherwise a running animation would keep writing scale and
        // translation.
        animate().cancel();
        gestureScale = 1f;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    private void applyTransform(ImageInfo info) {
        float[] t = computeTransform(info);
        setPivotX(0);
        setPivotY(0);
        setScaleX(t[0]);
        setScaleY(t[1]);
        setTranslationX(t[2]);
        setTranslationY(t[3]);
    }

    /**
     * Scale and translation (pivot at the top left) that put this view's picture on the given
     * bounds: {scaleX, scaleY, translationX, translationY}.
     */
    private float[] computeTransform(ImageInfo info) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF own = getLocalImageRect(this);
        // Worked example, with the view at screen (0, 0) drawing its picture at (0, 100)-(1080,
        // 1180). A target of (100, 300)-(370, 570) gives scale 270/1080 = 0.25.
        float scaleX = own.width() > 0 ? info.imageRect.width() / own.width() : 1f;
        float scaleY = own.height() > 0 ? info.imageRect.height() / own.height() : 1f;
        // In the same example, translationX = 100 - 0 - 0 * 0.25 = 100 and translationY = 300 - 0
        // - 100 * 0.25 = 275, so local y 100 lands at 100 * 0.25 + 275 = 300 on screen.
        float translationX = info.imageRect.left - location[0] - own.left * scaleX;
        float translationY = info.imageRect.top - location[1] - own.top * scaleY;
        return new float[]{scaleX, scaleY, translationX, translationY};
    }
}
