/*
 * Builds the networking chain as singletons: an OkHttpClient that may rewrite each request's
 * scheme and host, a Retrofit builder that adds body logging to a copy of that client, and the
 * ApiService made from that builder.
 */
package com.valvaria.dotrace.base.di.module

import com.valvaria.dotrace.rest.ApiService

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
object ApiModule {
    /**
     * Read once, when the singleton Retrofit builder is first created, so later assignments do not
     * move an existing ApiService.
     */
    var BASE_URL = "https://www.orders.example/demo/kassa/"

    /**
     * Read on every request by the interceptor, so setting scheme and host redirects calls made
     * afterwards; both must be non-empty to take effect.
     */
    var scheme = ""

    var host = ""

    @Provides
    @Singleton
    @JvmStatic
    fun provideOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor { chain ->
                val original = chain.request()

                val originalHttpUrl = original.url()

                // Rewrite scheme and host only when both are set
                val url = if (scheme.isEmpty() or host.isEmpty())
                    originalHttpUrl
                else
                    original.url().newBuilder()
                        .scheme(scheme)
                        .host(host)
                        .build()

                val requestBuilder = original.newBuilder()

                val request = requestBuilder.url(url).build()

                chain.proceed(request)
            }
            .build()
    }

    @Provides
    @Singleton
    @JvmStatic
    fun provideRetrofitBuilder(okHttpClient: OkHttpClient): Retrofit.Builder {
        // newBuilder copies the client, so the logging added here does not reach the injected
        // OkHttpClient; the rewrite interceptor runs first, so the log shows the rewritten URL.
        val builder = okHttpClient.newBuilder()
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(interceptor)
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(builder.build())
            .baseUrl(BASE_URL)
    }

    @Provides
    @Singleton
    @JvmStatic
    fun provideApiService(retrofit: Retrofit.Builder): ApiService {
        return retrofit
            .build()
            .create(ApiService::class.java)
    }
}
