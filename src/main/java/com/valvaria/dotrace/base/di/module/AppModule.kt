/*
 * Binds the Application as Context and supplies one SharedPreferences file private to the app, and
 * pulls the network, Gson and API modules into the graph.
 */
package com.valvaria.dotrace.base.di.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module(includes = [NetworkModule::class, RetrofitModule::class, ApiModule::class])
class AppModule {
    @Provides
    @Singleton
    fun provideContext(application: Application): Context {
        return application
    }

    @Provides
    @Singleton
    fun provideSharedPreference(application: Application): SharedPreferences {
        // Being a singleton, every injection point shares this one preferences instance.
        return application.getSharedPreferences("do_trace", Context.MODE_PRIVATE)
    }
}
