/*
 * Body sent by PersonalHomePagerService.getHomePage, which extends BaseRequest with a type string.
 */
package com.lannovia.exhibition.personal.home

import com.lannovia.exhibition.base.BaseRequest

class GetHomePageRequest (
    val type: String
) : BaseRequest()
