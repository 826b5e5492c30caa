/*
 * Immutable response holding a status, a message and an rtoken string.
 */
package com.lannovia.exhibition.personal.setting

data class ChangeUserResponse(
    val status: String,
    val msg: String,
    val rtoken: String
)
