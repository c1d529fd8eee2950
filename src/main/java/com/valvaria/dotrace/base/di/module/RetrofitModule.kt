/*
 * Supplies a lenient singleton Gson and a GsonConverterFactory wrapping it to anything in the
 * graph that asks for either type.
 */
package com.valvaria.dotrace.base.di.module

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import retrofit2.converter.gson.GsonConverterFactory

@Module
class RetrofitModule {

    @Singleton
    @Provides
    internal fun provideGson(): Gson {
        // Lenient parsing accepts JSON that strict parsing would reject.
        return GsonBuilder().setLenient().create()
    }

    @Singleton
    @Provides
    internal fun provideConverterFactory(gson: Gson): GsonConverterFactory {
        return GsonConverterFactory.create(gson)
    }

    companion object {
        /**
         * A fixed copy of the base URL, separate from the assignable one in ApiModule.
         */
        val BASE_URL = "https://www.orders.example/demo/kassa/"
    }
}
