/*
 * Request holding one pid string; being a data class, it compares by value.
 */
package com.lannovia.exhibition.packagex

import com.lannovia.exhibition.base.BaseRequest

data class GetPackageDetailsRequest(val pid: String) : BaseRequest()
