/*
 * Holds one supplier entry from supplier/get-list. Every field is nullable and defaults to null,
 * so an entry can be built empty.
 */
package com.lannovia.exhibition.supplier

class SupplierListData(
    var id: String? = null,
    var userphone: String? = null,
    var zheaderpic: String? = null,
    var zcompany: String? = null,
    var zaddress: String? = null,
    var zworkyear: String? = null,
    var rengzheng: String? = null,
    var zcontent: String? = null,
    var zusername: String? = null,
    var servicelist: List<String>? = null,
    var introduction: String? = null
)
