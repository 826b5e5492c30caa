/*
 * Carries an unread-message count, held as a String rather than a number.
 */
package com.lannovia.exhibition.message

data class UnReadCount(
        val count: String
)
