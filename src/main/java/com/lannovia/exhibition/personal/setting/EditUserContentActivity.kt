/*
 * Edits the user's personal introduction and saves it on the server. The screen is filled from the
 * content string in the launching intent, which must be present because it is read with !!.
 * Pressing the save menu trims the text, checks that it is not empty, shows loading and sends it.
 * On success, the text is stored through StorageUtils under "usercontent", the saved flag is set
 * and onBackPressed hands it to the caller as RESULT_OK. The static helpers write and read the
 * same intent extra, so callers and this screen use one key.
 */
package com.lannovia.exhibition.personal.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.LogUtils
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.title.SimpleTitleBar
import kotlin.properties.Delegates

class EditUserContentActivity : BaseActivity() {

    var titleRes = R.string.personal_introduction
    val editHintRes = R.string.hint_personal_introduction_is_empty
    protected val menuTextSize = 16f
    /**
     * With the notNull delegate, reading content before initView assigns it throws an
     * IllegalStateException.
     */
    protected var content: String by Delegates.notNull()
    /**
     * Set once the server has stored the content; only then does a back press report it.
     */
    private var saved = false

    companion object {

        var CONTENT_KEY = "content"
            private set

        @JvmStatic
        fun setContent(intent: Intent, content: String) {
            intent.putExtra(CONTENT_KEY, content)
        }

        /**
         * Returns null both for a null intent and for an intent that has no content extra.
         */
        @JvmStatic
        fun getContent(intent: Intent?): String? {
            if (intent != null) {
                return intent.getStringExtra(CONTENT_KEY)
            }
            return null
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_usercontent)
        initView()
    }

    private fun initView() {
        findViewById<RegularEdit>(R.id.contentEdit).setHint(editHintRes)
        content = getContent(intent)!!
        findViewById<RegularEdit>(R.id.contentEdit).setText(content)
        LogUtils.e("sss", "selection index = ${content.length}")
        // Puts the cursor at the end of the prefilled text; for a 12-character introduction the
        // selection index is 12.
        findViewById<RegularEdit>(R.id.contentEdit).setSelection(content.length)
        findViewById<SimpleTitleBar>(R.id.titleBar).setTitle("个人介绍")
        findViewById<SimpleTitleBar>(R.id.titleBar)
                .setMenuText(R.string.save, menuTextSize)
                .setOnActivityBack(View.OnClickListener { onBackPressed() })
                .setOnMenuClick(View.OnClickListener {
                    // content is replaced even if the check below rejects it; a later back press
                    // reports it only after a successful save.
                    content = findViewById<RegularEdit>(R.id.contentEdit).text.toString().trim()
                    if (isNotEmptyOrToast(content, getString(R.string.hint_personal_introduction_is_empty))) {
                        showLoading()
                        addSubScribe(ServiceFactory.get(SettingsService::class.java)
                                .setUserContent(SetUserContentRequest(content)),
                                object : ResponseSubscriber<Any>() {
                                    // Reads the content field, which holds the text trimmed on the
                                    // most recent menu click.
                                    override fun requestSuccess(message: String, data: Any) {
                                        MakeToast.create("保存成功")
                                        StorageUtils.putSpString("usercontent", content)
                                        saved = true
                                        onBackPressed()
                                    }

                                    // Runs after the request ends, closing the loading indicator
                                    // that was shown before sending.
                                    override fun requestComplete() {
                                        closeLoading()
                                    }
                                }
                        )
                    }

                })
    }

    override fun onBackPressed() {
        // Only a back press after a successful save returns RESULT_OK with the saved content;
        // setResult runs before super.onBackPressed() so the result is set before the activity
        // finishes. Otherwise the caller gets no result.
        if (saved) {
            // A new empty intent carries only the content extra back to the caller.
            var intent = Intent()
            setContent(intent, content)
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
        // Runs after super.onBackPressed() on every back press, whether or not anything was saved.
        closeHorizontally(this)
    }
}
