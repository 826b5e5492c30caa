package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's own scroll container (not part of the support library): a NestedScrollView that
 * holds a page whose inner views scroll with it.
 */
public class NestedParentScrollView extends NestedScrollView {

    public NestedParentScrollView(Context context) {
        super(context);
    }

    public NestedParentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedParentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
