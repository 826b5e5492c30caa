/*
 * Holds one review from supplier/get-assess. All fields, the stars included, are non-null Strings.
 */
package com.lannovia.exhibition.supplier

data class SupplierRemark(
    val Zuser: String,
    val zheaderpic: String,
    val zcontent: String,
    val zstars: String,
    val zcreated: String
)
