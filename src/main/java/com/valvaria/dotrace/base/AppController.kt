/*
 * Application entry point that builds the Dagger component at startup and exposes the injected
 * dispatching injectors to Android's injection framework for activities, support fragments and
 * services. Startup also installs a process-wide crash handler and sets the POS SDK's currency,
 * language, receipt config and context. The injector fields are filled only by the inject call in
 * onCreate, so they must not be read before it runs.
 */
package com.valvaria.dotrace.base

import android.app.Activity
import android.app.Application
import android.app.Service
import android.support.v4.app.Fragment
import com.valvaria.dotrace.base.di.component.DaggerAppComponent
import com.valvaria.dotrace.helper.CustomizedExceptionHandler
import com.fenlalio.slavesdk.Currency
import com.fenlalio.slavesdk.Language
import com.fenlalio.slavesdk.POSHandler
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasServiceInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject

class AppController : Application(), HasActivityInjector, HasSupportFragmentInjector,
        HasServiceInjector {

    @Inject
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Fragment>

    @Inject
    lateinit var serviceInjector: DispatchingAndroidInjector<Service>

    override fun onCreate() {
        super.onCreate()

        // Passes this application into the component and injects this instance, filling the three
        // lateinit fields; reading one before this throws UninitializedPropertyAccessException.
        DaggerAppComponent
                .builder()
                .application(this)
                .build()
                .inject(this)

        // set up exception handler
        val handler = CustomizedExceptionHandler("/mnt/sdcard/")
        // Applies to every thread in the process that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(handler)

        // POS SDK settings are applied once here, before any activity starts.
        POSHandler.setCurrency(Currency.EUR)
        POSHandler.setLanguage(Language.ENGLISH)
        POSHandler.setDefaultReceiptConfig(0)
        POSHandler.setApplicationContext(this)
    }

    override fun activityInjector(): AndroidInjector<Activity> = activityInjector

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentInjector

    override fun serviceInjector(): AndroidInjector<Service> = serviceInjector
}
