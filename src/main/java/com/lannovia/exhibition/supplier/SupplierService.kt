/*
 * Declares the supplier endpoints for Retrofit. Each method POSTs its request object as the body
 * to a path under supplier/ and yields an RxJava Observable of a BaseResponse wrapping the
 * payload. The request runs only once the Observable is subscribed.
 */
package com.lannovia.exhibition.supplier

import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface SupplierService {
    @POST("supplier/get-list")
    fun getSupplierList(@Body request: GetSupplierListRequest): Observable<BaseResponse<List<SupplierListData>>>

    @POST("supplier/get-params")
    fun getSupplierFilter(@Body request: GetSupplierFilterRequest): Observable<BaseResponse<List<SupplierFilter>>>

    @POST("supplier/get-info")
    fun getSupplierDetails(@Body request: GetSupplierDetailsRequest): Observable<BaseResponse<SupplierDetailsData>>

    /**
     * Returns the supplier's cases, which are served under the get-anli path.
     */
    @POST("supplier/get-anli")
    fun getSupplierCase(@Body request: GetSupplierCaseRequest): Observable<BaseResponse<List<SupplierCase>>>

    @POST("supplier/get-assess")
    fun getSupplierRemarkList(@Body request: GetSupplierRemarkListRequest): Observable<BaseResponse<List<SupplierRemark>>>

    @POST("supplier/get-assess-count")
    fun getSupplierRemarkType(@Body request: GetSupplierRemarkTypeRequest): Observable<BaseResponse<SupplierRemarkType>>
}
