package com.lannovia.exhibition.personal.userinfo

import com.lannovia.exhibition.base.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * 用户信息接口
 */
interface UserService {

    /**
     * 用户详情
     */
    @POST("user/user-msg")
    fun getUserInfo(@Body setUserInfoRequest: SetUserInfoRequest): Observable<BaseResponse<UserInfoDetail>>
}
