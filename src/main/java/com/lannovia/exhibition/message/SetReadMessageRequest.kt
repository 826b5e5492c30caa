/*
 * Request body that names, by its zid, the message to mark as read.
 */
package com.lannovia.exhibition.message

import com.lannovia.exhibition.base.BaseRequest

class SetReadMessageRequest(val zid: String) : BaseRequest()
