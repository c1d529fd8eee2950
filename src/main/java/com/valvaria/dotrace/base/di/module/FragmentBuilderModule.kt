/*
 * Registers the login, chat, order and order-scan fragments for Android injection; Dagger
 * generates a subcomponent for each method, all of them children of AppComponent.
 */
package com.valvaria.dotrace.base.di.module

import com.valvaria.dotrace.fragment.ChatFragment
import com.valvaria.dotrace.fragment.LoginFragment
import com.valvaria.dotrace.fragment.OrderFragment
import com.valvaria.dotrace.fragment.OrderScanFragment

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class FragmentBuilderModule {
    /**
     * Being internal, these methods can only be seen from this module, but the generated injectors
     * are still installed in AppComponent.
     */
    @ContributesAndroidInjector
    internal abstract fun provideLoginFragment(): LoginFragment

    @ContributesAndroidInjector
    internal abstract fun provideChatFragment(): ChatFragment

    @ContributesAndroidInjector
    internal abstract fun provideOrderFragment(): OrderFragment

    @ContributesAndroidInjector
    internal abstract fun provideOrderScanFragment(): OrderScanFragment
}
