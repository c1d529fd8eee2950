/*
 * Returns an OkHttpClient from the static ApiModule.provideOkHttpClient on every get(), and this
 * factory caches no client. The factory holds no state, so create() always hands out one shared
 * instance. A null result raises a NullPointerException with the message shown instead of reaching
 * the Retrofit builder factory.
 */
package com.valvaria.dotrace.base.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * A {@link Factory} used to create instances of {@link OkHttpClient}.
 * @see ApiModule
 */
public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private static final ApiModule_ProvideOkHttpClientFactory INSTANCE =
      new ApiModule_ProvideOkHttpClientFactory();

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        ApiModule.provideOkHttpClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideOkHttpClientFactory create() {
    return INSTANCE;
  }

  /** Proxies {@link ApiModule#provideOkHttpClient()}. */
  public static OkHttpClient proxyProvideOkHttpClient() {
    return Preconditions.checkNotNull(
        ApiModule.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
