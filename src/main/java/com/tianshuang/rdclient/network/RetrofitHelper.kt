/*
 * Holds one OkHttpClient and the RequestApi built on it, both created when the object is first
 * used. The base URL is read at that moment, so the inverter.baseUrl property must be set before
 * any code first touches RetrofitHelper.
 */
package com.tianshuang.rdclient.network

import com.ralmerix.inverter.bean.hostname
import com.ralmerix.inverter.bean.port
import com.ralmerix.inverter.bean.socketTimeout
import com.ralmerix.inverter.network.LogInterceptor
import com.ralmerix.inverter.network.RequestApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the one RequestApi that every manager and model uses.
 */
object RetrofitHelper {

    // The system property points the app at another device, such as the stand-in inverter.
    private val baseUrl: String = System.getProperty("inverter.baseUrl") ?: "http://$hostname:$port/"

    /**
     * One socketTimeout value, in milliseconds, bounds connecting, reading and writing, and every
     * call passes through LogInterceptor.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(LogInterceptor())
        .connectTimeout(socketTimeout.toLong(), TimeUnit.MILLISECONDS)
        .readTimeout(socketTimeout.toLong(), TimeUnit.MILLISECONDS)
        .writeTimeout(socketTimeout.toLong(), TimeUnit.MILLISECONDS)
        .build()

    /**
     * Gson maps JSON bodies to the API's types, and the RxJava2 adapter lets RequestApi methods
     * return Rx types.
     */
    val api: RequestApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(RequestApi::class.java)
}
