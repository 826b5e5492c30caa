/*
 * Turns the multi-line input screen into a single-line one, with its input type built by OR-ing
 * the flags a subclass supplies. It also records the last value passed to setContent so that
 * callers can read it back through content.
 */
package com.lannovia.exhibition.input

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularEdit

/**
 * 单行输入的基类: MultipleLinesActivity 的输入框改为单行, 另由子类给出输入类型.
 */
abstract class SingleLineActivity : MultipleLinesActivity() {
    /**
     * 输入类型, 按位或组合
     */
    abstract val inputTypeArray: Array<Int>

    // 保存成功的内容
    private var savedContent = ""
    val content: String
        get() = savedContent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentEdit = findViewById<RegularEdit>(R.id.contentEdit)
        contentEdit.setSingleLine(true)
        // The fold starts from 0, so an empty array gives input type 0, and flags 1 and 8192
        // combine to 8193.
        contentEdit.inputType = inputTypeArray.fold(0) { type, item -> type or item }
        contentEdit.setSelection(contentEdit.text.length)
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
}
