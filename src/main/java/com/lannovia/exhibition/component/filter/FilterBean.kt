package com.lannovia.exhibition.component.filter

import android.support.annotation.StringRes

/**
 * 筛选项数据
 */
data class FilterBean(
        val type: String,
        @StringRes val title: Int)
