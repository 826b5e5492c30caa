/*
 * An immutable request carrying supplierid, type and an optional typetwo on top of BaseRequest.
 */
package com.lannovia.exhibition.personal.favorite

import com.lannovia.exhibition.base.BaseRequest

data class FollowRequest(val supplierid: String,val type: String,val typetwo:String?) : BaseRequest()
