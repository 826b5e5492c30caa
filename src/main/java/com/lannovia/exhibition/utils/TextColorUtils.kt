/*
 * Colors the first match of part within text and returns the result as a SpannableString.
 */
package com.lannovia.exhibition.utils

import android.support.annotation.ColorInt
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object TextColorUtils {

    /**
     * 文字中第一次出现的 part 设为 color 颜色
     */
    @JvmStatic
    fun getNewString(text: String, part: String, @ColorInt color: Int): CharSequence {
        val spannable = SpannableString(text)
        val start = text.indexOf(part)
        // indexOf gives -1 for a missing part and 0 for an empty one, hence both checks; for
        // "abcde" and "cd" the span covers 2 to 4.
        if (start >= 0 && part.isNotEmpty()) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + part.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
