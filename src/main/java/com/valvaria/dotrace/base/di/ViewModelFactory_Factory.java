/*
 * Each get() builds a new ViewModelFactory around DoubleCheck.lazy(provider). The view model is
 * created on that lazy's first get() and reused by the same lazy afterwards, but separate
 * factories hold separate lazies and so do not share one instance.
 */
package com.valvaria.dotrace.base.di;

import android.arch.lifecycle.ViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ViewModelFactory_Factory<T extends ViewModel> implements Factory<ViewModelFactory<T>> {
  private final Provider<T> viewModelProvider;

  public ViewModelFactory_Factory(Provider<T> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public ViewModelFactory<T> get() {
    return new ViewModelFactory<T>(DoubleCheck.lazy(viewModelProvider));
  }

  public static <T extends ViewModel> ViewModelFactory_Factory<T> create(Provider<T> viewModelProvider) {
    return new ViewModelFactory_Factory<T>(viewModelProvider);
  }
}
