/*
 * One message row as returned by the list call, with every field nullable. Only zstatus is var, so
 * only it can change after creation, e.g. from STATUS_UNREAD to STATUS_READ.
 */
package com.lannovia.exhibition.message

/**
 * 消息列表项, ztype 为 MESSAGE_TYPE_*, zstatus 为 STATUS_*
 */
class MessageListData(
        val zid: String?,
        val ztitle: String?,
        val zcontent: String?,
        val zcreated: String?,
        val ztype: String?,
        val zdemandsid: String?,
        var zstatus: String?
)

// 读取状态, 请求时 STATUS_ALL 取全部
const val STATUS_ALL = ""
const val STATUS_READ = "1"
const val STATUS_UNREAD = "0"

// 消息类型
const val MESSAGE_TYPE_SYSTEM = "0"
const val MESSAGE_TYPE_DEMAND = "1"
