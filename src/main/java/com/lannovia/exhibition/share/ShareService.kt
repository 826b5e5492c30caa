package com.lannovia.exhibition.share

import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Every endpoint is a POST with a JSON body. getShareList returns its rows in the msg field of
 * ShareListResponseData.
 */
interface ShareService {

    @POST("share/add")
    fun publishShare(@Body publishShareRequest: PublishShareRequest): Observable<BaseResponse<PublishShareData>>

    @POST("share/get-list")
    fun getShareList(@Body getShareListRequest: GetShareListRequest): Observable<BaseResponse<ShareListResponseData>>

    @POST("share/get-info")
    fun getShareDetails(@Body getShareDetailRequest: GetShareDetailRequest): Observable<BaseResponse<ShareDetailsData>>
}
