/*
 * Declares the Retrofit POST endpoints for followed items, each sending its request object as the
 * body and returning an RxJava Observable of BaseResponse. follow and unfollow share
 * FollowRequest.
 */
package com.lannovia.exhibition.personal.favorite

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse
import com.lannovia.exhibition.message.UnReadCount
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface FavoriteService {

    @POST("supplier/get-follow-count")
    fun getFollowCount(@Body baseRequest: BaseRequest): Observable<BaseResponse<UnReadCount>>

    @POST("supplier/get-follow-list")
    fun getFollowList(@Body getFollowRequest: GetFollowRequest): Observable<BaseResponse<List<FollowData>>>

    @POST("supplier/follow-user")
    fun follow(@Body followRequest: FollowRequest): Observable<BaseResponse<Any>>

    /**
     * The package list calls this with ORDER_TYPE_PACKAGE and null as the third argument.
     */
    @POST("supplier/del-follow-from-info")
    fun unfollow(@Body followRequest: FollowRequest): Observable<BaseResponse<Any>>
}
