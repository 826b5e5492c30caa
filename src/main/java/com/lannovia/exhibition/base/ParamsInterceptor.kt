package com.lannovia.exhibition.base

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给每个请求的地址加上基础参数, 值为空的参数不加
 */
class ParamsInterceptor private constructor(private val params: Map<String, String?>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val urlBuilder = request.url().newBuilder()
        params.forEach { (key, value) ->
            if (value != null) urlBuilder.addQueryParameter(key, value)
        }
        return chain.proceed(request.newBuilder().url(urlBuilder.build()).build())
    }

    class Builder {
        private val params = LinkedHashMap<String, String?>()

        fun addParam(key: String, value: String?): Builder {
            params[key] = value
            return this
        }

        fun build() = ParamsInterceptor(params)
    }
}
