/*
 * Builds, on first access to RetrofitClient, the single Retrofit client behind every CoWorkerApi
 * call, with 30-second connect and read timeouts and lenient Gson parsing of replies.
 */
package com.evvilor.starthubnation.network

import com.evvilor.starthubnation.utils.AppConstants
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    val api: CoWorkerApi = RetrofitClient.initRetrofitClient().create(CoWorkerApi::class.java)

    private fun initRetrofitClient(): Retrofit {
        val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        val gson = GsonBuilder()
                .setLenient()
                .create()
        return Retrofit.Builder()
                .baseUrl(System.getProperty("starthub.api", AppConstants.BASE_PATH))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
    }
}
