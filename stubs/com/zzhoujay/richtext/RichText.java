// Small working replacement for RichText (com.zzhoujay.richtext, not served here): shows HTML in a
// TextView through Html.fromHtml, with links clickable. Images in the HTML take no space.
package com.zzhoujay.richtext;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class RichText {

    private final String source;
    private Object tag;

    private RichText(String source) {
        this.source = source;
    }

    /** source is HTML; null shows nothing. */
    public static RichText from(String source) {
        return new RichText(source);
    }

    /** Ties the work to a host (e.g. the activity); kept for the caller's form only. */
    public RichText bind(Object tag) {
        this.tag = tag;
        return this;
    }

    public void into(TextView textView) {
        Html.ImageGetter noImages = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                // Every image becomes an empty zero-size drawable in this stub, unlike RichText,
                // which loads and shows the pictures.
                Drawable empty = new ColorDrawable(0);
                empty.setBounds(0, 0, 0, 0);
                return empty;
            }
        };
        textView.setText(Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, noImages, null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
