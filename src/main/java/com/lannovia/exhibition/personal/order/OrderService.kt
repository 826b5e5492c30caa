/*
 * Declares the Retrofit endpoints for order work: creating and pricing orders, choosing a pay
 * method, listing, detailing, exporting, cancelling, remarking, confirming and deleting orders,
 * and uploading credentials. Every call is a POST whose single argument becomes the request body,
 * and each returns an RxJava Observable of BaseResponse wrapping the payload type. Callers get an
 * implementation through ServiceFactory.get and subscribe through the base subscriber, as
 * RemarkSubmitAction does.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * With Retrofit's RxJava adapter, no request is sent until the returned Observable is subscribed.
 * SingleOrderRequest is reused for detail, cancel, delete, confirm and service-order delete, while
 * getOrderList and getServiceOrder share GetOrderListRequest but decode into OrderListData and
 * ServiceOrderData lists respectively. Endpoints typed BaseResponse of Any carry no typed payload,
 * so callers such as RemarkSubmitAction act only on success.
 */
interface OrderService {


    /**
     * 提交订单
     */
    @POST("orders/created-order")
    fun createOrder(@Body createOrderRequest: CreateOrderRequest): Observable<BaseResponse<OrderID>>

    /**
     * 获取订单初始化数据
     */
    @POST("orders/get-order-number-and-price")
    fun getOrderInitData(@Body getOrderInitDataRequest: GetOrderInitDataRequest): Observable<BaseResponse<OrderInitData>>

    /**
     * 获取订单服务费百分比
     */
    @POST("orders/get-service-point")
    fun getServiceFeePercent(@Body baseRequest: BaseRequest): Observable<BaseResponse<String>>

    /**
     * 修改订单支付类型，获取支付信息
     */
    @POST("orders/set-order-pay-type")
    fun getPayOrderMessage(@Body getPayOrderMessageRequest: GetPayOrderMessageRequest): Observable<BaseResponse<PayOrderMessageContainer>>

    /**
     * 订单列表
     */
    @POST("orders/get-order-list")
    fun getOrderList(@Body getOrderListRequest: GetOrderListRequest): Observable<BaseResponse<List<OrderListData>>>

    /**
     * 获取订单信息
     */
    @POST("orders/get-order-info")
    fun getOrderDetails(@Body getOrderDetailsRequest: SingleOrderRequest): Observable<BaseResponse<OrderDetails>>

    /**
     *  导出订单
     */
    @POST("orders/send-mail")
    fun exportOrderDetails(@Body exportOrderRequest: ExportOrderRequest): Observable<BaseResponse<Any>>

    /**
     * 取消订单
     */
    @POST("orders/qx-order")
    fun cancelOrder(@Body cancelOrderRequest: SingleOrderRequest): Observable<BaseResponse<Any>>

    /**
     * 评价订单
     */
    @POST("orders/comment")
    fun remarkOrder(@Body remarkOrderRequest: RemarkOrderRequest): Observable<BaseResponse<Any>>

    /**
     * 删除订单
     */
    @POST("orders/del-orders")
    fun deleteOrder(@Body deleteOrderRequest: SingleOrderRequest): Observable<BaseResponse<Any>>

    /**
     * 确认完成
     */
    @POST("orders/set-pass")
    fun confirmOrder(@Body confirmOrderRequest: SingleOrderRequest): Observable<BaseResponse<Any>>

    /**
     * 删除服务订单
     */
    @POST("orders/user2-delete")
    fun deleteServiceOrder(@Body deleteOrderRequest: SingleOrderRequest): Observable<BaseResponse<Any>>

    /**
     *  获取服务订单列表
     */
    @POST("orders/user2-list")
    fun getServiceOrder(@Body getOrderListRequest: GetOrderListRequest): Observable<BaseResponse<List<ServiceOrderData>>>

    /**
     * 上传凭证
     */
    @POST("orders/set-cert")
    fun uploadCredentials(@Body uploadOrderCredentialRequest: UploadOrderCredentialRequest): Observable<BaseResponse<Any>>

}
