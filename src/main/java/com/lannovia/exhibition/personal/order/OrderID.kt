/*
 * Wraps an order identifier string in a value type with data-class equality.
 */
package com.lannovia.exhibition.personal.order

data class OrderID(val oid: String)
