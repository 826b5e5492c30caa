/*
 * Top-level string codes for the four drawing-trade states, numbered 0 to 3, and for the two list
 * types, bought and sold, used as request values.
 */
package com.lannovia.exhibition.drawing

//图纸交易状态:
var DRAWING_TRADE_STATUS_NOT_PAY = "0"
    /**
     * The setters are private, so code outside this file can only read these codes.
     */
    private set

var DRAWING_TRADE_STATUS_NOT_CONFIRM = "1"
    private set

var DRAWING_TRADE_STATUS_COMPLETELY ="2"
    private set

var DRAWING_TRADE_STATUS_ALREADY_REMARK = "3"
    private set

//获取买入、卖出图纸列表请求参数
var DRAWING_TYPE_MY_BUY ="1"
    private set
var DRAWING_TYPE_MY_SALE = "2"
    private set
