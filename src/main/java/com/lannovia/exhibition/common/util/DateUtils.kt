/*
 * Converts between Date, Calendar and formatted strings using SimpleDateFormat under Locale.CHINA,
 * so the output does not follow the device locale. Each function builds its own formatter on every
 * call, so no formatter instance is shared between threads.
 */
package com.lannovia.exhibition.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * 获取从今天开始，连续的几天列表
     */
    fun getDateList(size: Int): ArrayList<Calendar> {
        // Starts from now and stores a clone after each one-day step; storing the same Calendar
        // would make every entry change with it. Size 3 yields today plus the next two days, and
        // size 0 or less still yields today alone.
        val dateList = arrayListOf<Calendar>()
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        dateList.add(calendar.clone() as Calendar)
        for (i in 1..(size - 1)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            dateList.add(calendar.clone() as Calendar)
        }
        return dateList
    }

    /**
     * 日期字符串从源格式转成目标格式
     */
    fun convertDateFormat(origin: String?, originFormat: String, convertFormat: String): String? {
        // Returns null for null input or when parsing fails.
        origin ?: return null
        val fromFormat = SimpleDateFormat(originFormat, Locale.CHINA)
        var date: Date? = null
        try {
            date = fromFormat.parse(origin)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        var converted: String? = null
        date?.let {
            val toFormat = SimpleDateFormat(convertFormat, Locale.CHINA)
            converted = toFormat.format(it)
        }
        return converted
    }

    /**
     * 从字符串获取日期对象
     */
    fun string2Date(origin: String, format: String): Date {
        val dateFormat = SimpleDateFormat(format, Locale.CHINA)
        // Throws ParseException when the text does not match the format.
        return dateFormat.parse(origin)
    }

    /**
     * 从日期对象获取字符串格式时间
     */
    fun date2String(origin: Date, format: String): String {
        val dateFormat = SimpleDateFormat(format, Locale.CHINA)
        return dateFormat.format(origin)
    }

    /**
     * 从日期对象获取长格式字符串（YYYY-MM-DD HH:MM:SS）
     */
    fun getSimpleTime(date: Date): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return simpleDateFormat.format(date)
    }

    /**
     * 从日期对象获取日期格式字符串（YYYY-MM-DD）
     */
    @JvmStatic
    fun getDateTime(date: Date): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        return simpleDateFormat.format(date)
    }

    /**
     * 获取当前时间字符串
     */
    @JvmStatic
    fun getCurrentTime(): String {
        // Gives fourteen digits from year to second, with no separators.
        val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        return simpleDateFormat.format(Date())
    }
}
