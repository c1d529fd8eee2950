/*
 * Produces SharedPreferences by calling provideSharedPreference on an AppModule object, using the
 * Application from its provider. Because that is an instance method, the factory keeps the module
 * reference given at creation, and both create() and the proxy need it.
 */
package com.valvaria.dotrace.base.di.module;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSharedPreferenceFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideSharedPreferenceFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * The Application is fetched on every call, and a null return from the module is turned into a
   * NullPointerException here.
   */
  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.provideSharedPreference(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideSharedPreferenceFactory create(
      AppModule module, Provider<Application> applicationProvider) {
    return new AppModule_ProvideSharedPreferenceFactory(module, applicationProvider);
  }

  /** Proxies {@link AppModule#provideSharedPreference(Application)}. */
  public static SharedPreferences proxyProvideSharedPreference(
      AppModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideSharedPreference(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
