/*
 * Turns a day string into epoch milliseconds at midnight in the device's default time zone.
 */
package com.lannovia.exhibition.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {

    /**
     * "yyyy-MM-dd" 转为毫秒时间戳, 不是日期的文字(如未选时间时的 "1")为 0
     */
    @JvmStatic
    fun ParserStringToLongTime(time: String?): Long {
        time ?: return 0
        return try {
            // SimpleDateFormat is lenient by default: trailing text is ignored, and out-of-range
            // fields roll over instead of failing.
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time).time
        } catch (e: ParseException) {
            0
        }
    }
}
