/*
 * Sets the default bold typeface and turns off the font's extra top and bottom padding in init,
 * after every constructor. Both settings replace the matching XML attributes.
 */
package com.lannovia.exhibition.component.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Bold text without the font's extra top and bottom padding.
 */
public class NoPaddingBoldText extends TextView {

    public NoPaddingBoldText(Context context) {
        super(context);
        init();
    }

    public NoPaddingBoldText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoPaddingBoldText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.DEFAULT_BOLD);
        // Without the padding, the line height is the font's ascent and descent alone, which
        // aligns the text tightly with neighbouring views.
        setIncludeFontPadding(false);
    }
}
