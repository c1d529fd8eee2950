/*
 * Builds ServiceGenerator instances for the graph, handing each one the OkHttpClient returned by
 * the stored provider.
 */
package com.valvaria.dotrace.base.di.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ServiceGenerator_Factory implements Factory<ServiceGenerator> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ServiceGenerator_Factory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ServiceGenerator get() {
    // Every call creates a new ServiceGenerator and fetches a client anew; any sharing comes from
    // how this factory or the client binding is scoped.
    return new ServiceGenerator(okHttpClientProvider.get());
  }

  public static ServiceGenerator_Factory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new ServiceGenerator_Factory(okHttpClientProvider);
  }
}
