/*
 * Declares Retrofit multipart uploads to file/upload, one for a single part and one for a list of
 * parts, both returning UploadFileResponseData. Helpers below read showUrl or baseUrl strings from
 * its files JSON object, either for one key or for every entry.
 */
package com.lannovia.exhibition.base

import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

interface UpLoadFileService {
    @POST("file/upload")
    @Multipart
    fun multipleUpload(@Part files: List<MultipartBody.Part>)
            : Observable<BaseResponse<UploadFileResponseData>>

    @POST("file/upload")
    @Multipart
    fun upload(@Part file: MultipartBody.Part)
            : Observable<BaseResponse<UploadFileResponseData>>
}

/**
 * A missing key, a value that is not an object or a missing field throws, and the exception is
 * caught and returned as null.
 */
fun UploadFileResponseData.getShowUrl(key: String): String? {
    return try {
        files[key]!!.asJsonObject["showUrl"].asString
    } catch (e: Exception) {
        null
    }
}

fun UploadFileResponseData.getBaseUrl(key: String) = try {
    files[key]!!.asJsonObject["baseUrl"].asString
} catch (e: Exception) {
    null
}

/**
 * Collects showUrl from each entry in files; unlike the keyed version, nothing is caught here.
 */
fun UploadFileResponseData.getShowUrl(): List<String> {
    val showUrls = arrayListOf<String>()
    files.entrySet().forEach {
        showUrls.add(it.value.asJsonObject["showUrl"].asString)
    }
    return showUrls
}

fun UploadFileResponseData.getBaseUrl(): List<String> {
    val showUrls = arrayListOf<String>()
    files.entrySet().forEach {
        showUrls.add(it.value.asJsonObject["baseUrl"].asString)
    }
    return showUrls
}

// 以数据为第一个参数的调用形式
@JvmName("getShowUrlOf") fun getShowUrl(data: UploadFileResponseData, key: String) = data.getShowUrl(key)

/**
 * Without JvmName, this would compile to the same static getBaseUrl(UploadFileResponseData,
 * String) as the extension above and clash; from Java it is called getBaseUrlOf.
 */
@JvmName("getBaseUrlOf") fun getBaseUrl(data: UploadFileResponseData, key: String) = data.getBaseUrl(key)
