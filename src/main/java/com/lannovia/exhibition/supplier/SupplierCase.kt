/*
 * Holds a supplier case's title and picture, both as strings.
 */
package com.lannovia.exhibition.supplier

data class SupplierCase(
        val ztitle: String,  //文章标题
        val zpic: String  //图片
)
