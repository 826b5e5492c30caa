/*
 * Declares the Retrofit HTTP endpoints for drawings. Each method POSTs its request object as the
 * body and returns an RxJava Observable of BaseResponse. The type argument gives the shape of the
 * payload: one object, a list, or Any when the caller ignores the content.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Paths carry no leading slash, so Retrofit resolves them against the base URL of the instance
 * that creates this service; getDrawingOrderDetails yields the DrawingOrderDetailsData declared in
 * this package.
 */
interface DrawingService {


    //获取图纸详情
    @POST("drawing/get-info")
    fun getDrawingDetails(@Body getDrawingDetailsRequest: GetDrawingDetailsRequest): Observable<BaseResponse<DrawingDetails>>

    //获取预告图纸列表
    @POST("drawing/get-list")
    fun getDrawingList(@Body getDrawingListRequest: GetDrawingListRequest):Observable<BaseResponse<List<DrawingList>>>

    //获取预告图纸筛选参数
    @POST("package/get-params")
    fun getDrawingFilter(@Body getDrawingFilterRequest: GetDrawingFilterRequest):Observable<BaseResponse<List<DrawingFilter>>>


    //发布图纸
    @POST("drawing/created-drawing")
    fun publishDrawing(@Body publishDrawingRequest: PublishDrawingRequest) : Observable<BaseResponse<Any>>

    //获取买入、卖出图纸列表
    @POST("drawing/buy-list")
    fun getDrawingTradeList(@Body getDrawingTradeListRequest: GetDrawingTradeListRequest): Observable<BaseResponse<List<DrawingTradeListData>>>

    //获取图纸订单详情
    @POST("drawing/draw-info")
    fun getDrawingOrderDetails(@Body getDrawingOrderDetailsRequest: GetDrawingOrderDetailsRequest): Observable<BaseResponse<DrawingOrderDetailsData>>

    //获取我发布的图纸列表
    @POST("drawing/owner-list")
    fun getPublishedDrawingList(@Body getPublishedDrawingListRequest: GetPublishedDrawingListRequest):Observable<BaseResponse<List<DrawingList>>>


    //设计师点击已完成按钮
    @POST("drawing/user2-pass")
    fun designerConfirmDrawing(@Body drawingIDRequest: DrawingIDRequest): Observable<BaseResponse<Any>>

}
