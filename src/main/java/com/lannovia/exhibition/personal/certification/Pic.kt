/*
 * Holds the URLs of one picture entry, such as a participant's business card.
 */
package com.lannovia.exhibition.personal.certification

data class Pic(
    val showurl: String,
    val baseurl: String
)
