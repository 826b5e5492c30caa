/*
 * A request that carries only a city's cid, built on BaseRequest.
 */
package com.lannovia.exhibition.home

import com.lannovia.exhibition.base.BaseRequest

class CityRequest(val cid: String) : BaseRequest()
