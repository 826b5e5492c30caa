/*
 * Pairs two non-null strings, zid and zval, as an immutable value.
 */
package com.lannovia.exhibition.supplier

data class SupplierFilter(val zid: String, val zval: String)
