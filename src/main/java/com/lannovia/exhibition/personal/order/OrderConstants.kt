/*
 * String codes for pay method, order type and order status, sent to and compared against the order
 * endpoints; the list-wide filters use "0" for all types and "5" for all statuses.
 */
package com.lannovia.exhibition.personal.order

/* 支付方式：0-账户，1-微信，2-支付宝 */
val PAY_TYPE_ACCOUNT = "0"
val PAY_TYPE_WE_CHAT = "1"
val PAY_TYPE_ALIPAY = "2"

/* 订单类型：1-套餐订单，2-图纸订单，4-工厂订单，5-租摊订单, 6-服务企业订单 */
val ORDER_TYPE_PACKAGE = "1"  //套餐

val ORDER_TYPE_DRAWING = "2"  //图纸

val ORDER_TYPE_FACTORY = "4"  //工厂

val ORDER_TYPE_RENT = "5"     //出租

val ORDER_TYPE_COMPANY = "6"  //服务企业

val ORDER_TYPE_DESIGNER = "7" //服务设计师

/* 0-全部订单 */
val ORDER_TYPE_ALL = "0"

/* 订单状态：0-未支付，1-待确认，2-待评价，3-已评价，5-全部订单 */
val ORDER_STATUS_ALL = "5"

val ORDER_STATUS_NOT_PAY = "0"

val ORDER_STATUS_NOT_CONFIRM = "1"

val ORDER_STATUS_NOT_REMARK = "2"

val ORDER_STATUS_ALREADY_REMARK = "3"
