/*
 * Declares the wallet's Retrofit endpoints. Each one is a POST that sends its request object as
 * the body and returns an RxJava Observable of BaseResponse wrapping the payload. The fragment
 * obtains an implementation through ServiceFactory.
 */
package com.lannovia.exhibition.personal.wallet

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

val RECORD_INCOME = "1"
val RECORD_OUTCOME = "2"
val RECORD_ALL = "0"

/**
 * Status codes matched against RecordData.zstatus when a row is bound, where only the processing
 * code is tested.
 */
val RECORD_STATUS_PROCESS = "0"
val RECORD_STATUS_COMPLETE = "1"

interface WalletService {

    @POST("price/get-user-price")
    fun getBalance(@Body baseRequest: BaseRequest): Observable<BaseResponse<Balance>>

    @POST("price/get-list")
    fun getRecordList(@Body getRecordListRequest: GetRecordListRequest): Observable<BaseResponse<List<RecordData>>>

    @POST("price/get-bank-list")
    fun getBankList(@Body baseRequest: BaseRequest): Observable<BaseResponse<List<BankName>>>

    @POST("price/get-bank-info")
    fun getBindBankMessage(@Body baseRequest: BaseRequest): Observable<BaseResponse<BindBankMessage>>

    @POST("price/get-id-info")
    fun getIdentityInfo(@Body baseRequest: BaseRequest): Observable<BaseResponse<IdentityInfo>>

    /**
     * The calls whose payload is not read are typed BaseResponse<Any>.
     */
    @POST("price/save-bank")
    fun bindBank(@Body bindBankRequest: BindBankRequest): Observable<BaseResponse<Any>>

    @POST("price/get-withdraw-info")
    fun getTradeInfo(@Body getTradeInfoRequest: GetTradeInfoRequest): Observable<BaseResponse<TradeInfo>>

    @POST("price/user-withdraw")
    fun withdraw(@Body withdrawRequest: WithdrawRequest): Observable<BaseResponse<Any>>
}
