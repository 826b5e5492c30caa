/*
 * Retrofit interface for demand endpoints that returns RxJava Observables: one fetches the
 * registration price list and one posts a new demand. Both post a request body and wrap the reply
 * in BaseResponse.
 */
package com.lannovia.exhibition.home

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface DemandsService {

    /**
     * 获取报名预算
     */
    @POST("demands/get-price")
    fun getRegistrationPrice(@Body baseRequest: BaseRequest): Observable<BaseResponse<List<RegistrationBudget>>>

    /**
     * 发布需求
     */
    @POST("demands/add")
    fun publishDemands(@Body publishDemandsRequest: PublishDemandsRequest): Observable<BaseResponse<Any>>

}
