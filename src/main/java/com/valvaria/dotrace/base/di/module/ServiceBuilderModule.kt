/*
 * Registers LocationServiceNew for Android injection, so it can receive dependencies from
 * AppComponent.
 */
package com.valvaria.dotrace.base.di.module

import com.valvaria.dotrace.service.LocationServiceNew

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ServiceBuilderModule {
    @ContributesAndroidInjector
    abstract fun provideLocationService(): LocationServiceNew
}
