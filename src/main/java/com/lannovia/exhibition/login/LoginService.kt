/*
 * Retrofit declaration of the user endpoints. Each method POSTs its request object as the body and
 * returns an RxJava Observable of BaseResponse wrapping typed data. The call is made only when
 * something subscribes. Login, both third-party logins and getUserInfo share LoginResponseData.
 * send-code and update-pwd return untyped data, so callers rely on the message.
 */
package com.lannovia.exhibition.login

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface LoginService {

    //登录
    @POST("user/login")
    fun login(@Body loginRequest: LoginRequest): Observable<BaseResponse<LoginResponseData>>

    //三方登录
    @POST("user/q-login")
    fun qqLogin(@Body thirdPartyLoginRequest: ThirdPartyLoginRequest): Observable<BaseResponse<LoginResponseData>>

    /**
     * WeChat login takes the same ThirdPartyLoginRequest as QQ login; only the path differs.
     */
    @POST("user/wx-login")
    fun wxLogin(@Body thirdPartyLoginRequest: ThirdPartyLoginRequest): Observable<BaseResponse<LoginResponseData>>

    /**
     * 获取验证码
     */
    @POST("user/send-code")
    fun getVerifyCode(@Body getVerifyCodeRequest: GetVerifyCodeRequest):Observable<BaseResponse<Any>>

    /**
     *修改 重置密码
     */
    @POST("user/update-pwd")
    fun updatePassword(@Body updatePasswordRequest: UpdatePasswordRequest): Observable<BaseResponse<Any>>

    //注册
    @POST("user/reg")
    fun register(@Body registerRequest: RegisterRequest): Observable<BaseResponse<RegisterResponseData>>

    //获得用户个人信息
    @POST("user/get-user-info")
    fun getUserInfo(@Body baseRequest: BaseRequest): Observable<BaseResponse<LoginResponseData>>


    /**
     * 获得用户真实姓名
     */
    @POST("user/get-user-id")
    fun getUserRealName(@Body baseRequest: BaseRequest): Observable<BaseResponse<UserRealName>>

    /**
     * 获取用户简要信息
     */
    @POST("user/get-rong-msg")
    fun getUserSimpleInfo(@Body baseRequest: BaseRequest): Observable<BaseResponse<UserSimpleInfo>>
}
