/*
 * Single-field text editor whose title, hint and starting text all come from the launching Intent;
 * pressing save returns the edited text with RESULT_OK and closes with a horizontal transition.
 * Callers fill the Intent through init and setContent before starting it and read the answer back
 * with getContent, all from this companion. Unlike MultipleLinesActivity, it sends no request and
 * accepts empty text.
 */
package com.lannovia.exhibition.input

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.title.SimpleTitleBar

class MessageActivity : BaseActivity() {
    val menuTextSize = 16f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input)
        initView()
    }

    private fun initView() {
        val bar = findViewById<SimpleTitleBar>(R.id.titleBar)
        // The title is read as a plain string rather than a resource id, so callers pass text that
        // is already resolved.
        val title = intent.getStringExtra(TITLE_KEY)
        bar.setTitle(title)
                .setMenuText(R.string.save, menuTextSize)
                .setOnActivityBack {
                    onBackPressed()
                }
                .setOnMenuClick {
                    val content = findViewById<RegularEdit>(R.id.contentEdit).text.toString()
                    val intent = Intent()
                    MessageActivity.setContent(intent, content)
                    setResult(Activity.RESULT_OK, intent)
                    onBackPressed()
                }

        findViewById<RegularEdit>(R.id.contentEdit).setHint(intent.getStringExtra(HINT_KEY))
        val content = MessageActivity.getContent(intent)
        findViewById<RegularEdit>(R.id.contentEdit).setText(content)
        // Puts the cursor after the prefilled text, or at 0 when no content was passed.
        findViewById<RegularEdit>(R.id.contentEdit).setSelection(content?.length ?: 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    companion object {
        val TITLE_KEY = "title"
        val HINT_KEY = "hint"
        /**
         * This key differs from MultipleLinesActivity's, so results must be read through this
         * class's getContent.
         */
        val CONTENT_KEY = "result"

        @JvmStatic
        fun init(intent: Intent, title: String, hint: String) {
            intent.putExtra(TITLE_KEY, title)
            intent.putExtra(HINT_KEY, hint)
        }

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
