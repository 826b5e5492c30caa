/*
 * Shows a static about page whose title-bar back button goes through onBackPressed, so the page
 * closes with the horizontal transition.
 */
package com.lannovia.exhibition.personal.setting

import android.os.Bundle
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.component.title.SimpleTitleBar

/**
 * 关于我们
 */
class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initView()
    }

    private fun initView() {
        val title = findViewById<SimpleTitleBar>(R.id.titleBar)
        // Routing the button to onBackPressed gives one exit path for both the button and the
        // system back key.
        title.setOnActivityBack(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }
}
