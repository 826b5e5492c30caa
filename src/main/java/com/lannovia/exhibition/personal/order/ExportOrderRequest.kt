/*
 * Holds an order id and a mailbox address, both mutable after construction.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

data class ExportOrderRequest(
        // 订单id
        var oid: String,
        // 发送邮箱
        var mail: String
) : BaseRequest()
