package com.lannovia.exhibition.component.filter

import android.support.annotation.IdRes

/**
 * 筛选项数据
 */
data class FilterBean(
        val type: String,
        @IdRes val title: Int)
