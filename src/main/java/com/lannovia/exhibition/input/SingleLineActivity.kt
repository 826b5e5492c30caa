package com.lannovia.exhibition.input

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.title.SimpleTitleBar

import kotlin.jvm.JvmStatic

/**
 * 单行输入的基类, 与 MultipleLinesActivity 相同, 另由子类给出输入类型.
 */
abstract class SingleLineActivity : BaseActivity() {
    abstract var titleRes: Int
    abstract val editHintRes: Int
    /**
     * 输入类型, 按位或组合
     */
    abstract val inputTypeArray: Array<Int>
    val menuTextSize = 16f

    // 保存成功的内容
    private var savedContent = ""
    val content: String
        get() = savedContent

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
                    menuClickOperation(findViewById<RegularEdit>(R.id.contentEdit).text.toString())
                }

        val contentEdit = findViewById<RegularEdit>(R.id.contentEdit)
        contentEdit.setSingleLine(true)
        contentEdit.inputType = inputTypeArray.fold(0) { type, item -> type or item }
        contentEdit.setHint(editHintRes)
        val content = getContent(intent)
        if (content != null && content.isNotEmpty()) {
            contentEdit.setText(content)
            contentEdit.setSelection(content.length)
        }
    }

    /**
     * 记下保存成功的内容, 并作为结果返回给上一页
     */
    fun setContent(content: String) {
        savedContent = content
        val intent = Intent()
        setContent(intent, content)
        setResult(Activity.RESULT_OK, intent)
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
