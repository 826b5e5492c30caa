/*
 * Declares the Retrofit endpoints for activity demands. Each one is a POST that sends one request
 * object as the body and returns an RxJava Observable of BaseResponse. Most calls take a
 * ProjectOperationRequest that carries only the demand id, while the list calls take a list
 * request. Detail calls return ProjectDetails, list calls return lists, and add or delete calls
 * return an untyped payload.
 */
package com.lannovia.exhibition.personal.project

import com.lannovia.exhibition.base.BaseResponse
import com.lannovia.exhibition.personal.userinfo.UserInfoDetail
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * The paths are relative and are resolved against the base URL of whatever Retrofit instance
 * builds this interface. The detail lookup has a separate path for when the screen is opened from
 * a message.
 */
interface ProjectService {
    // 参与方参与一个需求
    @POST("demands/user2-add")
    fun participateProject(@Body participateProjectRequest: ProjectOperationRequest): Observable<BaseResponse<Any>>

    // 参与方的项目列表
    @POST("demands/get-user2-list")
    fun getParticipantProjectList(@Body getProjectListRequest: GetProjectListRequest): Observable<BaseResponse<List<ProjectListData>>>

    // 发布方的项目列表
    @POST("demands/get-user-list")
    fun getPublishedProjectList(@Body getProjectListRequest: GetProjectListRequest): Observable<BaseResponse<List<ProjectListData>>>

    // 删除已发布的需求（作为需求方，已经发布的需求）
    @POST("demands/user-del")
    fun deletePublishedProject(@Body deleteProjectRequest: ProjectOperationRequest): Observable<BaseResponse<Any>>

    // 删除已加入的需求（作为供应方，主动加入的活动需求）
    @POST("demands/user2-del")
    fun deleteParticipantProject(@Body deleteProjectRequest: ProjectOperationRequest): Observable<BaseResponse<Any>>

    // 查看参与的方的详情
    @POST("demands/get-demands-info")
    fun getProjectDetailsByParticipant(@Body getProjectDetailsRequest: ProjectOperationRequest): Observable<BaseResponse<ProjectDetails>>

    // 查看供应方的详情
    @POST("demands/user2-get-info")
    fun getProjectDetailsBySupplier(@Body getProjectDetailsRequest: ProjectOperationRequest): Observable<BaseResponse<ProjectDetails>>

    // 查看供应方的详情,从消息跳转过来
    @POST("demands/get-info-from-msg")
    fun getProjectDetailsBySupplierFromMessage(@Body getProjectDetailsRequest: ProjectOperationRequest): Observable<BaseResponse<ProjectDetails>>

    /**
     * 查看自己的个人需求
     */
    @POST("demands/user-list")
    fun getUserPublishedProjectList(@Body getProjectListRequest: GetUserProjectListRequest):
            Observable<BaseResponse<MutableList<UserInfoDetail.DemandBean>>>
}
