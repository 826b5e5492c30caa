/*
 * Stores search terms with their last-used time and reads back the most recent ones, keeping one
 * row per distinct text. Each operation runs inside the shared helper's use block. Rows are copied
 * into maps that SearchHistory delegates to.
 */
package com.lannovia.exhibition.model.database

import android.content.ContentValues
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.select
import java.util.ArrayList
import java.util.HashMap

object SearchHistoryModel {

    val HISTORY_MAX_COUNT = 15

    /**
     * 删除搜索历史记录
     */
    fun clearHistory() {
        ExhibitionDBHelper.instance.use {
            execSQL("delete from " + SearchHistoryTable.NAME)
            // Resets the autoincrement counter so ids start again from 1 after the table is
            // emptied.
            execSQL("update sqlite_sequence SET seq = 0 where name ='" + SearchHistoryTable.NAME + "'")
        }
    }

    /**
     * 查询搜索历史
     *
     * @return List<String>
     */
    fun getHistory(): List<String> {
        // Newest first; the limit applies only when reading. putHistory never trims the table.
        val historyList = ExhibitionDBHelper.instance.use {
            // Each row is copied into a HashMap so SearchHistory can read its properties by column
            // name.
            select(SearchHistoryTable.NAME)
                    .orderBy(SearchHistoryTable.CREATE, SqlOrderDirection.DESC)
                    .limit(HISTORY_MAX_COUNT)
                    .parseList { SearchHistory(HashMap(it)) }
        }

        val resultList = ArrayList<String>()
        for (element in historyList) {
            resultList.add(element.text)
        }
        return resultList
    }

    /**
     * 保存搜索历史
     *
     * @param history 历史记录
     */
    fun putHistory(history: String) {
        val currentTime = System.currentTimeMillis()
        val request = SearchHistoryTable.TEXT + "={history}"
        ExhibitionDBHelper.instance.use {
            // Checks for an existing row with the same text; parseOpt gives null when nothing
            // matches.
            val historyData = select(SearchHistoryTable.NAME)
                    .where(request, "history" to history)
                    .parseOpt { SearchHistory(HashMap(it)) }
            val value = ContentValues()
            value.put(SearchHistoryTable.CREATE, currentTime)
            value.put(SearchHistoryTable.TEXT, history)
            // A repeated term only has its time refreshed, so searching the same word twice leaves
            // one row that now sorts first.
            if (historyData == null) {
                insert(SearchHistoryTable.NAME, null, value)
            } else {
                update(SearchHistoryTable.NAME, value, SearchHistoryTable.TEXT + "=?", arrayOf(history))
            }
        }
    }
}
