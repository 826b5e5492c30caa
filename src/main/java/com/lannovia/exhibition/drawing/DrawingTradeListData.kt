/*
 * Holds one row of the drawing/buy-list response, and every field is an optional string.
 */
package com.lannovia.exhibition.drawing

class DrawingTradeListData {

    var id: String? = null

    var ordernumber: String? = null

    var drawingpic: String? = null

    var ordername: String? = null

    var space: String? = null

    var price: String? = null

    var status: String? = null

    var path: String? = null

    var usercancel: String? = null

    var user2status: String? = null
}
