/*
 * Maps an integer menu type to a freshly inflated layout for one entry of the personal center
 * menu. The seven type codes run from 1 to 7. getFunctionalView compares the given type against
 * their current values and returns null for any other value.
 */
package com.lannovia.exhibition.personal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R

/**
 * 个人中心菜单的功能信息
 */
object PersonalFunction {

    /**
     * Each code can be read from outside but only assigned inside this object. They must stay
     * distinct, because when two are equal only the first matching branch is reachable.
     */
    var ORDER = 1
        private set
    var SERVICE_ORDER = 2
        private set
    var DRAWING_TRADE = 3
        private set
    var PROJECT = 4
        private set
    var WALLET = 5
        private set
    var COLLECTION = 6
        private set
    var PUBLICATION = 7
        private set

    /**
     * 获取功能布局视图
     * @param type 功能类型
     * @return view
     */
    fun getFunctionalView(context: Context, type: Int, parent:ViewGroup?): View? {
        val inflate = LayoutInflater.from(context)
        return when (type) {
            // attachToRoot is false, so parent only supplies layout params and the caller must add
            // the returned view itself.
            ORDER -> inflate.inflate(R.layout.personal_function_order, parent, false)
            SERVICE_ORDER -> inflate.inflate(R.layout.personal_function_service_order, parent, false)
            DRAWING_TRADE -> inflate.inflate(R.layout.personal_function_drawing_trade, parent, false)
            PROJECT -> inflate.inflate(R.layout.personal_function_project, parent, false)
            WALLET -> inflate.inflate(R.layout.personal_function_wallet, parent, false)
            COLLECTION -> inflate.inflate(R.layout.personal_function_collection, parent, false)
            PUBLICATION -> inflate.inflate(R.layout.personal_function_publication, parent, false)
            else -> null
        }
    }
}
