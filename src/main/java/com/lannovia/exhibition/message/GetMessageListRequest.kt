/*
 * Request body for the message-list call, and any field left unset stays null.
 */
package com.lannovia.exhibition.message

import com.lannovia.exhibition.base.BaseRequest

class GetMessageListRequest : BaseRequest() {
    var isread: String? = null
    var num: String? = null
    var pagesize: String? = null
}
