/*
 * Retrofit interface for user-setting calls. Each method POSTs its request object, marked @Body,
 * to a path relative to the configured base URL. It returns an RxJava Observable that emits a
 * BaseResponse. Nickname and avatar responses carry ChangeUserResponse data, while the other calls
 * carry Any.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface SettingsService {

    @POST("user/set-nick-name")
    fun setUserNickname(@Body setUserNicknameRequest: SetUserNicknameRequest): Observable<BaseResponse<ChangeUserResponse>>

    @POST("user/set-headerpic")
    fun setUserAvatar(@Body setUserAvatarRequest: SetUserAvatarRequest): Observable<BaseResponse<ChangeUserResponse>>

    @POST("user/set-sex")
    fun setUserSex(@Body setUserSexRequest: SetUserSexRequest): Observable<BaseResponse<Any>>

    @POST("user/set-info")
    fun setUserContent(@Body setUserContentRequest: SetUserContentRequest): Observable<BaseResponse<Any>>

    @POST("user/set-address")
    fun setUserAddress(@Body setUserAddressRequest: SetUserAddressRequest): Observable<BaseResponse<Any>>

    @POST("user/set-phone")
    fun bindPhone(@Body bindPhoneRequest: BindPhoneRequest): Observable<BaseResponse<Any>>

    @POST("user/set-idinfo")
    fun certificateRealName(@Body certificateRealNameRequest: CertificateRealNameRequest): Observable<BaseResponse<Any>>
}
