/*
 * Immutable value pairing a category's type and title with a count.
 */
package com.lannovia.exhibition.component

data class RatingCategoryBean(
        val type: String,
        val title: String,
        val count: Int
)
