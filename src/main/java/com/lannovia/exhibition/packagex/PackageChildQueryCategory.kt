/*
 * Holds one option from the package parameter call as a zid/zval pair.
 */
package com.lannovia.exhibition.packagex

data class PackageChildQueryCategory(
    val zid: String,
    val zval: String
)
