/*
 * A single shared click handler that ignores the view and only shows a fixed toast.
 */
package com.lannovia.exhibition.personal.order

import android.view.View
import com.lannovia.exhibition.common.MakeToast

/**
 * desc   : 点击咨询，弹出提示
 */
internal object ConsultClickListener : (View?) -> Unit {

    override fun invoke(view: View?) {
        MakeToast.create("咨询")
    }
}
