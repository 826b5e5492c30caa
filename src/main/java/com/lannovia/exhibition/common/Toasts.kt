package com.lannovia.exhibition.common

import android.support.annotation.StringRes

/**
 * 显示资源文字的提示, 同 MakeToast.create
 */
fun create(@StringRes textRes: Int) = MakeToast.create(textRes)
