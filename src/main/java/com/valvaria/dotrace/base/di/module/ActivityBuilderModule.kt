/*
 * Registers the splash, login, main and order activities for Android injection; Dagger generates
 * one subcomponent per method, each a child of AppComponent.
 */
package com.valvaria.dotrace.base.di.module

import com.valvaria.dotrace.activity.LoginActivity
import com.valvaria.dotrace.activity.MainActivity
import com.valvaria.dotrace.activity.OrderActivity
import com.valvaria.dotrace.activity.SplashActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivityBuilderModule {

    /**
     * Removing one of these entries makes AndroidInjection fail for that activity at runtime.
     */
    @ContributesAndroidInjector
    abstract fun provideSplashActivity(): SplashActivity

    @ContributesAndroidInjector
    abstract fun provideLoginActivity(): LoginActivity

    @ContributesAndroidInjector
    abstract fun provideMainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun provideOrderActivity(): OrderActivity
}
