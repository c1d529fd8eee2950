package com.valvaria.dotrace.viewmodel;

import com.valvaria.dotrace.rest.ApiRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new OrderCompleteViewModel on every get(), from the ApiRepo the provider returns then.
 */
public final class OrderCompleteViewModel_Factory implements Factory<OrderCompleteViewModel> {
  private final Provider<ApiRepo> apiRepoProvider;

  public OrderCompleteViewModel_Factory(Provider<ApiRepo> apiRepoProvider) {
    this.apiRepoProvider = apiRepoProvider;
  }

  @Override
  public OrderCompleteViewModel get() {
    return new OrderCompleteViewModel(apiRepoProvider.get());
  }

  public static OrderCompleteViewModel_Factory create(Provider<ApiRepo> apiRepoProvider) {
    return new OrderCompleteViewModel_Factory(apiRepoProvider);
  }
}
