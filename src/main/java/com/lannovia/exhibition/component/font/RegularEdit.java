/*
 * Adds no behaviour to EditText: each constructor passes straight to the superclass, so XML
 * attributes and default styles apply unchanged.
 */
package com.lannovia.exhibition.component.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's regular edit field; the system font.
 */
public class RegularEdit extends EditText {

    /**
     * The one-argument form is used when the field is created from code.
     */
    public RegularEdit(Context context) {
        super(context);
    }

    public RegularEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
