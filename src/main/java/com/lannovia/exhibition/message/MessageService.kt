/*
 * Retrofit declarations for the message endpoints. Each method POSTs its argument as the request
 * body and returns an RxJava Observable of the shared response wrapper, and the call happens only
 * when that Observable is subscribed.
 */
package com.lannovia.exhibition.message

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface MessageService {

    //消息列表
    @POST("message/get-list")
    fun getMessageList(@Body getMessageListRequest: GetMessageListRequest): Observable<BaseResponse<List<MessageListData>>>

    //设为已读
    @POST("message/set-read")
    fun setReadMessage(@Body setReadMessageRequest: SetReadMessageRequest): Observable<BaseResponse<Any>>

    //未读消息数
    @POST("message/get-unread-count")
    fun getUnReadMessageCount(@Body baseRequest: BaseRequest): Observable<BaseResponse<UnReadCount>>

    //上传推送注册 ID
    @POST("user/set-registration-id")
    fun uploadRegistrationID(@Body uploadRegistrationID: UploadRegistrationID): Observable<BaseResponse<Any>>
}
