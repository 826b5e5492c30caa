/*
 * Builds one shared Retrofit instance with Gson conversion, RxJava call adapters and an OkHttp
 * client. That client carries the logging interceptor and a 10-second connect timeout. The get
 * operator hands out service implementations from this instance. The base URL comes from the
 * exhibition.server system property, with the debug flag choosing which field is used.
 * baseParamsInterceptor builds a new interceptor on each read, carrying the current time in
 * seconds and the stored token.
 */
package com.lannovia.exhibition.base

import com.lannovia.exhibition.BuildConfig
import com.lannovia.exhibition.common.util.LogUtils
import com.lannovia.exhibition.common.util.StorageUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceFactory {
    /**
     * Read once, when the object is first accessed; the setter is private, so outside code cannot
     * change it.
     */
    var BASE_URL_OFFLINE: String = System.getProperty("exhibition.server") ?: "http://app.exhibition.example/"
        private set
    var BASE_URL_ONLINE: String = System.getProperty("exhibition.server") ?: "http://app.exhibition.example/"
        private set

    private var DEFAULT_TIME: Long = 10 * 1000//接口请求等待时间10s

    /**
     * Created eagerly when the object initialises. loggingInterceptor is a computed getter, so it
     * is usable here even though it is declared further down.
     */
    val requestRetrofit: Retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(if (BuildConfig.DEBUG) BASE_URL_OFFLINE else BASE_URL_ONLINE)
            .client(OkHttpClient.Builder()
                    //log拦截器
                    .addNetworkInterceptor(loggingInterceptor)
                    .connectTimeout(DEFAULT_TIME, TimeUnit.MILLISECONDS).build()).build()

    /**
     * 根据传入的接口类创建请求服务实例
     */
    operator fun <T> get(service: Class<T>): T {
        // Each call creates a new service proxy, but all of them share this Retrofit instance and
        // its client.
        return requestRetrofit.create(service)
    }

    /**
     * 基础参数的拦截器
     */
    val baseParamsInterceptor: ParamsInterceptor
        get() {
            // The getter runs on every access, so the token and timestamp reflect that moment; at
            // 1234567 ms the timestamp parameter is "1234".
            val token = StorageUtils.getCurrentToken()
            LogUtils.e("Http", "token is $token")
            return ParamsInterceptor.Builder()
                    .addParam("timestamp", (System.currentTimeMillis() / 1000).toString())
                    .addParam("uid", token)
                    .build()
        }


    /**
     * Log的拦截器
     */
    val loggingInterceptor: HttpLoggingInterceptor
        get() {
            val logging = HttpLoggingInterceptor()
            // Release builds log nothing, while debug builds log headers and bodies.
            logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            return logging
        }

}
