/*
 * Sets the default bold typeface in init after every constructor's TextView setup, so this
 * replaces a typeface or textStyle given in XML.
 */
package com.lannovia.exhibition.component.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Bold text; the system font in bold.
 */
public class BoldText extends TextView {

    public BoldText(Context context) {
        super(context);
        init();
    }

    public BoldText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoldText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The bold default family is used, not a bold style applied to another family.
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
