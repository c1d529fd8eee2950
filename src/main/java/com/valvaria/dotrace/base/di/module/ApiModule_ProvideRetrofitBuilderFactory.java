/*
 * Builds a Retrofit.Builder by taking an OkHttpClient from its provider and passing it to the
 * static ApiModule.provideRetrofitBuilder. This makes it the middle link between the OkHttpClient
 * factory and the ApiService factory, which consumes these builders. Each get() asks for a client
 * and produces a builder anew unless the provider passed in caches its value.
 */
package com.valvaria.dotrace.base.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * A {@link Factory} used to create {@link Retrofit.Builder}s.
 * @see ApiModule
 */
public final class ApiModule_ProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApiModule_ProvideRetrofitBuilderFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return Preconditions.checkNotNull(
        ApiModule.provideRetrofitBuilder(okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideRetrofitBuilderFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new ApiModule_ProvideRetrofitBuilderFactory(okHttpClientProvider);
  }

  /** Proxies {@link ApiModule#provideRetrofitBuilder(OkHttpClient)}. */
  public static Retrofit.Builder proxyProvideRetrofitBuilder(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        ApiModule.provideRetrofitBuilder(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
