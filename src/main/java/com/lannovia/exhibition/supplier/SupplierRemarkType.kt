/*
 * Holds the supplier/get-assess-count result: good, bad and medium values plus a score, each a
 * String.
 */
package com.lannovia.exhibition.supplier

data class SupplierRemarkType(
    val good: String,
    val bad: String,
    val medium: String,
    val score: String
)
