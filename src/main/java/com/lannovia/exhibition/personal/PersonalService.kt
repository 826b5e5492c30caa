/*
 * Retrofit declarations for two POST endpoints, each returning an RxJava Observable of a
 * BaseResponse envelope.
 */
package com.lannovia.exhibition.personal

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

interface PersonalService {

    /**
     * The payload type is Any, so callers receive no typed data from feedback.
     */
    @POST("user/feedback")
    fun feedback(@Body feedbackRequest: FeedbackRequest): Observable<BaseResponse<Any>>

    /**
     * 获取客服信息
     */
    @POST("user/get-keid")
    fun getServiceMessage(@Body baseRequest: BaseRequest): Observable<BaseResponse<ServiceMessage>>
}
