/*
 * Adds no behaviour to TextView: each constructor passes straight to the superclass, so XML
 * attributes and default styles apply unchanged.
 */
package com.lannovia.exhibition.component.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's regular text; the system font.
 */
public class RegularText extends TextView {

    /**
     * The one-argument form is used when the text is created from code.
     */
    public RegularText(Context context) {
        super(context);
    }

    public RegularText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
