/*
 * Turns off includeFontPadding in init after every constructor, so this setting replaces the XML
 * value while the typeface stays whatever the attributes set.
 */
package com.lannovia.exhibition.component.font;

import android.content.Context;

import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Regular text without the font's extra top and bottom padding.
 */
public class NoPaddingRegularText extends TextView {

    public NoPaddingRegularText(Context context) {
        super(context);
        init();
    }

    public NoPaddingRegularText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoPaddingRegularText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The line box then spans only the font's ascent and descent.
        setIncludeFontPadding(false);
    }
}
