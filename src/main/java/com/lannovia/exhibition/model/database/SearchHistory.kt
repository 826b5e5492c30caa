/*
 * Exposes createTime and text from a row map keyed by column name.
 */
package com.lannovia.exhibition.model.database

class SearchHistory(map: MutableMap<String, Any?>) {
    var createTime: Long  by map
    var text: String by map
}
