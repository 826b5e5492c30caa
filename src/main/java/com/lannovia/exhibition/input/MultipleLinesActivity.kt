/*
 * Base screen for editing one block of text: subclasses supply the title and hint resources and
 * decide in menuClickOperation what to do with the text when the title bar's menu button is
 * pressed. initView runs from onCreate, so titleRes and editHintRes must be ready by then. Any
 * starting text passed through setContent is placed in the field with the cursor at its end. Back
 * from the title bar or the system closes the screen with a horizontal transition.
 */
package com.lannovia.exhibition.input

import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.title.SimpleTitleBar

abstract class MultipleLinesActivity : BaseActivity() {
    abstract var titleRes: Int
    abstract val editHintRes: Int
    val menuTextSize = 16f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input)
        initView()
    }

    private fun initView() {
        findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(titleRes)
        findViewById<SimpleTitleBar>(R.id.titleBar)
                .setMenuText(R.string.save, menuTextSize)
                .setOnActivityBack {
                    onBackPressed()
                }
                .setOnMenuClick {
                    // Passes the field text as typed, which may be empty; subclasses do their own
                    // empty checks.
                    menuClickOperation(findViewById<RegularEdit>(R.id.contentEdit).text.toString())
                }

        findViewById<RegularEdit>(R.id.contentEdit).setHint(editHintRes)
        val content = MultipleLinesActivity.getContent(intent)
        // Null or empty content leaves the field blank so the hint shows.
        if (content != null && content.isNotEmpty()) {
            findViewById<RegularEdit>(R.id.contentEdit).setText(content)
            findViewById<RegularEdit>(R.id.contentEdit).setSelection(content.length)
        }
    }

    protected fun setRightButtonText(@StringRes text: Int) {
        findViewById<SimpleTitleBar>(R.id.titleBar).setMenuText(text, menuTextSize)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    protected abstract fun menuClickOperation(content: String)

    companion object {
        val CONTENT_KEY = "content"

        @JvmStatic
        fun setContent(intent: Intent, content: String?) {
            intent.putExtra(CONTENT_KEY, content)
        }

        @JvmStatic
        fun getContent(intent: Intent?): String? {
            return intent?.getStringExtra(CONTENT_KEY)
        }
    }
}
