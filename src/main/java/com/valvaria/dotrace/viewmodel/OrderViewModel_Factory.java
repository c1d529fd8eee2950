package com.valvaria.dotrace.viewmodel;

import com.valvaria.dotrace.rest.ApiRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new OrderViewModel on every get(), from the ApiRepo the provider returns then.
 */
public final class OrderViewModel_Factory implements Factory<OrderViewModel> {
  private final Provider<ApiRepo> apiRepoProvider;

  public OrderViewModel_Factory(Provider<ApiRepo> apiRepoProvider) {
    this.apiRepoProvider = apiRepoProvider;
  }

  @Override
  public OrderViewModel get() {
    return new OrderViewModel(apiRepoProvider.get());
  }

  public static OrderViewModel_Factory create(Provider<ApiRepo> apiRepoProvider) {
    return new OrderViewModel_Factory(apiRepoProvider);
  }
}
