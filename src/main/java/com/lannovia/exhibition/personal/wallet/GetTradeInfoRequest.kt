/*
 * Trade-info request that carries only the target record's zid.
 */
package com.lannovia.exhibition.personal.wallet

import com.lannovia.exhibition.base.BaseRequest

class GetTradeInfoRequest(val zid: String) : BaseRequest()
