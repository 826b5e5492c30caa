/*
 * Retrofit interface for home-screen data that returns RxJava Observables: the banner list, the
 * city list narrowed by a CityRequest, and the province list. Each posts a request body and wraps
 * the result in BaseResponse.
 */
package com.lannovia.exhibition.home

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface HomeService {

    /**
     * 获取轮播图
     */
    @POST("navigation/get-list")
    fun getNavigationBanner(@Body baseRequest: BaseRequest): Observable<BaseResponse<List<NavigationBanner>>>

    /**
     * 获取城市列表
     */
    @POST("city/get-citys")
    fun getCityList(@Body cityRequest: CityRequest): Observable<BaseResponse<List<CityData>>>

    /**
     * 获取省市区
     */
    @POST("city/list")
    fun getProvinceList(@Body baseRequest: BaseRequest): Observable<BaseResponse<List<CityData>>>

}
