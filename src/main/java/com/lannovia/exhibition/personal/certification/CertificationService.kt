/*
 * Retrofit endpoints for certification: certificate posts a CertificateRequest to busine/add, and
 * getCertificationInfo posts a plain BaseRequest to busine/get-info, each returning an RxJava
 * Observable of BaseResponse.
 */
package com.lannovia.exhibition.personal.certification

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

interface CertificationService {
    // 提交认证
    @POST("busine/add")
    fun certificate(@Body certificateRequest: CertificateRequest): Observable<BaseResponse<Any>>


    //获取认证信息
    @POST("busine/get-info")
    fun getCertificationInfo(@Body baseRequest: BaseRequest): Observable<BaseResponse<CertificationInfo>>
}
