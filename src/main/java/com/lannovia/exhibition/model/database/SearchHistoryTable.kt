/*
 * Holds the table and column names shared by the helper and model.
 */
package com.lannovia.exhibition.model.database

object SearchHistoryTable {
    val NAME = "SearchHistory"
    val ID = "id"
    /** 创建时间 */
    val CREATE = "createTime"
    /** 文本 */
    val TEXT = "text"
}
