/*
 * Builds multipart image uploads and hands them to the upload service obtained from
 * ServiceFactory, returning its Observable without subscribing. The single-file path sends the
 * file as stored, while the map path compresses each file with Luban and sends all parts in one
 * request; the list overload only generates keys and delegates to the map path.
 */
package com.lannovia.exhibition.common.util

import android.util.Log
import com.lannovia.exhibition.app.ExhibitionApp
import com.lannovia.exhibition.base.BaseResponse
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.UpLoadFileService
import com.lannovia.exhibition.base.UploadFileResponseData
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable
import top.zibin.luban.Luban

object UploadUtils {

    /**
     * 上传单张图片
     * @param file  需要上传的的文件
     */
    fun uploadImage(key: String, file: UploadFile): Observable<BaseResponse<UploadFileResponseData>> {
        // Sent uncompressed under the caller's form key, unlike the multi-file path.
        val requestFile = RequestBody.create(MediaType.parse("image/*"), File(file.localUrl))
        val body = MultipartBody.Part.createFormData(key, file.fileName, requestFile)
        val fileService = ServiceFactory.get(UpLoadFileService::class.java)
        return fileService.upload(body)
    }

    /**
     * 一个参数一个文件（多文件上传）
     */
    fun uploadImages(fileList: Map<String, UploadFile>): Observable<BaseResponse<UploadFileResponseData>> {
        val parts = ArrayList<MultipartBody.Part>()
        for ((key, value) in fileList) {
            //获取到本地的文件压缩后
            val file = File(value.localUrl)
            // Luban's get() returns the compressed file directly, so compression finishes on the
            // calling thread before the request is built.
            val requestFile = RequestBody.create(MediaType.parse("image/*"), Luban.with(ExhibitionApp.appContext)
                    .load(file)
                    .get())
            val body = MultipartBody.Part.createFormData(key, value.fileName, requestFile)
            parts.add(body)
            Log.d("TAG", "文件名字:${value.fileName}")
            Log.d("TAG", "文件路径:${value.localUrl}")
        }
        return ServiceFactory.get(UpLoadFileService::class.java).multipleUpload(parts)
    }

    fun uploadImages(fileList: List<String>): Observable<BaseResponse<UploadFileResponseData>> {
        // Keys are key0, key1 and so on, by list index, and each path is used as both UploadFile
        // arguments; HashMap iteration then decides the order of the parts.
        val map = hashMapOf<String, UploadFile>()
        fileList.forEachIndexed { index, s ->
            map["key$index"] = UploadFile(s, s)
        }
        return uploadImages(map)
    }

}
