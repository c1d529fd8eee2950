package com.valvaria.dotrace.base.di.module;

import com.valvaria.dotrace.rest.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A {@link Factory} used to create implementations of {@link ApiService}s.
 * @see ApiModule
 */
public final class ApiModule_ProvideApiServiceFactory implements Factory<ApiService> {
  /**
   * The service is built from a Retrofit.Builder, not from a finished Retrofit. The module method
   * is responsible for calling build.
   */
  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiModule_ProvideApiServiceFactory(Provider<Retrofit.Builder> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    // A null return from ApiModule.provideApiService fails here with a NullPointerException
    // instead of being handed out. A new service is built on every get().
    return Preconditions.checkNotNull(
        ApiModule.provideApiService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideApiServiceFactory create(Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiModule_ProvideApiServiceFactory(retrofitProvider);
  }

  /** Proxies {@link ApiModule#provideApiService(Retrofit.Builder)}. */
  public static ApiService proxyProvideApiService(Retrofit.Builder retrofitBuilder) {
    return Preconditions.checkNotNull(
        ApiModule.provideApiService(retrofitBuilder),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
