/*
 * Defines the app-wide singleton Dagger graph, built from the Android injection support, the
 * activity, fragment and service injector modules and AppModule. Callers supply the Application
 * through the builder, then inject AppController.
 */
package com.valvaria.dotrace.base.di.component

import android.app.Application

import com.valvaria.dotrace.base.AppController
import com.valvaria.dotrace.base.di.module.ActivityBuilderModule
import com.valvaria.dotrace.base.di.module.AppModule
import com.valvaria.dotrace.base.di.module.FragmentBuilderModule
import com.valvaria.dotrace.base.di.module.ServiceBuilderModule

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule

import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, ActivityBuilderModule::class,
    FragmentBuilderModule::class, ServiceBuilderModule::class, AppModule::class])
interface AppComponent {
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }

    fun inject(app: AppController)
}
