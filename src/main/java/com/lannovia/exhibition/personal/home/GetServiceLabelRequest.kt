/*
 * Body for getServiceLabel, where bid is optional and starts as null.
 */
package com.lannovia.exhibition.personal.home

import com.lannovia.exhibition.base.BaseRequest

class GetServiceLabelRequest(var bid: String? = null) : BaseRequest()
