/*
 * Supplies Dagger with AlertHelper objects: it keeps a provider for the Context and one for the
 * ResourceProvider, and get() draws one value from each and hands them to a new AlertHelper.
 */
package com.valvaria.dotrace.helper;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlertHelper_Factory implements Factory<AlertHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<ResourceProvider> resourceProvider;

  public AlertHelper_Factory(
      Provider<Context> contextProvider, Provider<ResourceProvider> resourceProvider) {
    this.contextProvider = contextProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public AlertHelper get() {
    return new AlertHelper(contextProvider.get(), resourceProvider.get());
  }

  /**
   * create() builds a fresh factory around the given providers on every call.
   */
  public static AlertHelper_Factory create(Provider<Context> contextProvider,
      Provider<ResourceProvider> resourceProvider) {
    return new AlertHelper_Factory(contextProvider, resourceProvider);
  }
}
