/*
 * Declares Retrofit POST endpoints for package data. Each one sends its request object as the body
 * and returns an RxJava 1 Observable of a BaseResponse. The list and recommended calls share
 * GetPackageListResponseData as their item type, and the details call returns one
 * PackageDetailsData.
 */
package com.lannovia.exhibition.packagex

import com.lannovia.exhibition.base.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

interface PackageService {

    /**
     * Returns zid/zval pairs used as query options.
     */
    @POST("package/get-params")
    fun getPackageChildQueryCategory(@Body getPackageChildQueryCategoryRequest: GetPackageChildQueryCategoryRequest): Observable<BaseResponse<MutableList<PackageChildQueryCategory>>>

    @POST("package/get-list")
    fun getPackageList(@Body getPackageListRequest: GetPackageListRequest): Observable<BaseResponse<MutableList<GetPackageListResponseData>>>

    @POST("package/get-info")
    fun getPackageDetails(@Body getPackageDetailsRequest: GetPackageDetailsRequest): Observable<BaseResponse<PackageDetailsData>>

    @POST("package/get-sy-list")
    fun getRecommendPackage(@Body getRecommenPackageRequest: GetRecommenPackageRequest): Observable<BaseResponse<MutableList<GetPackageListResponseData>>>
}
