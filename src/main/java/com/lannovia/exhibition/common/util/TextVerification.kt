/*
 * Validates user-entered text with regular expressions: non-empty text, email, phone numbers,
 * passwords, numbers, image URLs and 18-character ID numbers. Each pattern is compiled anew on
 * every call, and only the weight table is kept between calls. checkCidInfo runs its checks in a
 * fixed order (format, region prefix, birth date, then check character), and the later steps rely
 * on the format check having guaranteed 17 leading digits. The check character is computed by
 * passing those digits through convertCharToInt, then getPowerSum with the weights in power, then
 * getCheckCodeBySum.
 */
package com.lannovia.exhibition.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

import kotlin.properties.Delegates

object TextVerification {

    // 加权因子
    private val power = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

    /**
     * 验证文本不为空
     */
    fun isNotEmpty(text: String?): Boolean {
        // Whitespace-only text such as three spaces counts as empty because it is trimmed first.
        return text != null && text.trim().length > 0
    }

    /**
     * 验证邮箱地址
     */
    fun isEmail(email: String): Boolean {
        val regEx = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"
        val pattern = Pattern.compile(regEx)
        val matcher = pattern.matcher(email)
        // With both ^ and $ anchors, find() only succeeds when the whole string matches.
        return matcher.find()
    }

    /**
     * 验证手机号码
     */
    fun isPhoneNumber(number: String): Boolean {
        // Exactly 11 digits with a leading 1; spaces, dashes or a country prefix are rejected.
        val regEx = "^1\\d{10}$"
        val pattern = Pattern.compile(regEx)
        val matcher = pattern.matcher(number)
        return matcher.find()
    }

    /**
     * 验证密码
     */
    fun isPassword(password: String): Boolean {
        // At least six word characters (letters, digits, underscore) with no upper limit; any
        // punctuation fails.
        val regEx = "^\\w{6,}$"
        val pattern = Pattern.compile(regEx)
        val matcher = pattern.matcher(password)
        return matcher.find()
    }

    fun isNumeric(str: String): Boolean {
        // A single digit takes the second branch; longer values need at least one digit on each
        // side of an optional dot, so 12 and 1.5 match while 1. and .5 do not.
        val pattern = Pattern.compile("^[0-9]+\\.?[0-9]+$|^[0-9]$") // 可判断整数，小数
        val isNum = pattern.matcher(str)
        return isNum.matches()
    }

    /**
     * 判断是否为有效图片链接
     */
    fun isImageUrlValid(url: String?): Boolean {
        if (url == null) {
            return false
        }
        // The extension must end the string, so a URL with a query such as a.png?w=100 is
        // rejected.
        val pattern = Pattern.compile("^.*?\\.(JPG|PNG|WEBP)$", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(url)
        return matcher.find()
    }

    /**
     * 验证身份证有效性
     */
    fun checkCidInfo(cid: String): Boolean {
        // Indexed directly by the two-digit region prefix; a size of 92 makes 91 the highest valid
        // index.
        val aCity = arrayOfNulls<String>(92)
        aCity[11] = "北京"
        aCity[12] = "天津"
        aCity[13] = "河北"
        aCity[14] = "山西"
        aCity[15] = "内蒙古"
        aCity[21] = "辽宁"
        aCity[22] = "吉林"
        aCity[23] = "黑龙江"
        aCity[31] = "上海"
        aCity[32] = "江苏"
        aCity[33] = "浙江"
        aCity[34] = "安微"
        aCity[35] = "福建"
        aCity[36] = "江西"
        aCity[37] = "山东"
        aCity[41] = "河南"
        aCity[42] = "湖北"
        aCity[43] = "湖南"
        aCity[44] = "广东"
        aCity[45] = "广西"
        aCity[46] = "海南"
        aCity[50] = "重庆"
        aCity[51] = "四川"
        aCity[52] = "贵州"
        aCity[53] = "云南"
        aCity[54] = "西藏"
        aCity[61] = "陕西"
        aCity[62] = "甘肃"
        aCity[63] = "青海"
        aCity[64] = "宁夏"
        aCity[65] = "新疆"
        aCity[71] = "台湾"
        aCity[81] = "香港"
        aCity[82] = "澳门"
        aCity[91] = "国外"

        // 校验身份证是否是数字
        val regEx = "^\\d{17}(\\d|X)$"
        val pattern = Pattern.compile(regEx)
        val matcher = pattern.matcher(cid)
        // Passing this format check guarantees that the later substring and toInt calls cannot
        // fail.
        if (!matcher.find()) {
            return false
        }

        // 校验省份有效性
        val provinceCode = cid.substring(0, 2).toInt()
        // Prefixes 92 to 99 fall outside the array and unlisted ones are null; both are rejected.
        if (provinceCode >= aCity.size || aCity[provinceCode] == null) {
            return false
        }

        // 校验生日
        val birthday = cid.substring(6, 14)
        val dataFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        // Non-lenient parsing rejects impossible dates such as 20230230 instead of rolling them
        // into March.
        dataFormat.isLenient = false
        try {
            dataFormat.parse(birthday)
        } catch (e: ParseException) {
            return false
        }

        // 校验最后一位校验码
        val checkCode = getCheckCodeBySum(getPowerSum(convertCharToInt(cid.substring(0, 17).toCharArray())))
        // The computed code may be a lowercase x while the format only allows X, so the comparison
        // ignores case.
        return cid.substring(17).equals(checkCode, ignoreCase = true)
    }

    /**
     * 将字符数组转化为整数数组
     */
    @Throws(NumberFormatException::class)
    private fun convertCharToInt(a: CharArray): IntArray {
        val newArray = IntArray(a.size)
        var k = 0
        for (temp in a) {
            // Each character is parsed on its own, so every element is between 0 and 9.
            newArray[k++] = temp.toString().toInt()
        }
        return newArray
    }

    /**
     * 按照加权因子计算该位置数值
     */
    private fun getPowerSum(bit: IntArray): Int {
        var sum = 0
        // A length mismatch silently yields 0 instead of throwing.
        if (power.size != bit.size) {
            return sum
        }
        for (i in bit.indices) {
            for (j in power.indices) {
                // Only equal indexes contribute, so the result equals the sum of bit[i] *
                // power[i].
                if (i == j) {
                    sum += bit[i] * power[j]
                }
            }
        }
        return sum
    }

    /**
     * 将下标求和值转换为对应的参数值
     */
    private fun getCheckCodeBySum(sum17: Int): String {
        // Delegates.notNull throws if read while unassigned; the when below assigns it for every
        // remainder 0 to 10 of a non-negative sum.
        var checkCode by Delegates.notNull<String>()
        // Example: a sum of 189 gives 189 % 11 = 2, so the check character is x.
        when (sum17 % 11) {
            10 -> checkCode = "2"
            9 -> checkCode = "3"
            8 -> checkCode = "4"
            7 -> checkCode = "5"
            6 -> checkCode = "6"
            5 -> checkCode = "7"
            4 -> checkCode = "8"
            3 -> checkCode = "9"
            2 -> checkCode = "x"
            1 -> checkCode = "0"
            0 -> checkCode = "1"
        }
        return checkCode
    }
}
