/*
 * Retrofit interface for three POST endpoints. Each one sends its request object as the body and
 * returns an RxJava Observable of a BaseResponse that wraps the typed payload. No request is sent
 * until the returned Observable is subscribed.
 */
package com.lannovia.exhibition.personal.home

import com.lannovia.exhibition.base.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

interface PersonalHomePagerService {

    @POST("user/get-home-page")
    fun getHomePage(@Body getHomePageRequest: GetHomePageRequest): Observable<BaseResponse<GetHomePageResponseData>>

    @POST("busine/get-bus")
    fun getServiceLabel(@Body getServiceLabelRequest: GetServiceLabelRequest):
            Observable<BaseResponse<List<ServiceLabel>>>

    /**
     * The payload is typed Any, so callers get no typed result back from setHomePage.
     */
    @POST("user/set-home-page")
    fun setHomePage(@Body setHomePageRequest: SetHomePageRequest):
            Observable<BaseResponse<Any>>

}
