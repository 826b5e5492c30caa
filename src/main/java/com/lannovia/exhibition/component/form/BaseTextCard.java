/*
 * A base for text cards that only supplies getContent by reading the subclass's edit field.
 * Subclasses supply the field and the setter. The only constructor takes attributes and a style,
 * so subclasses must pass both.
 */
package com.lannovia.exhibition.component.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * TextCard's content accessors, declared in Java so that callers can use both the
 * getContent()/setContent() calls and the content / editTextView properties, and may set the
 * content from a nullable String.
 */
public abstract class BaseTextCard extends FrameLayout {

    public BaseTextCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the edit field, which both setContent overloads always fill, whichever view is
     * visible.
     */
    public String getContent() {
        return getEditTextView().getText().toString();
    }

    /**
     * Takes a nullable String.
     */
    public abstract void setContent(String content);

    /**
     * getContent reads this view, so it must return a view once construction is done.
     */
    public abstract EditText getEditTextView();
}
