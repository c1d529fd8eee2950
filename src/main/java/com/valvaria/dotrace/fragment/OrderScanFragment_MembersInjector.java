/*
 * Sets the AlertHelper and ViewModelFactory<OrderViewModel> fields of an OrderScanFragment. The
 * providers are kept from construction. injectMembers pulls one value from each provider and
 * passes it to a static setter that assigns the field directly.
 */
package com.valvaria.dotrace.fragment;

import com.valvaria.dotrace.base.di.ViewModelFactory;
import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.viewmodel.OrderViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderScanFragment_MembersInjector implements MembersInjector<OrderScanFragment> {
  private final Provider<AlertHelper> alertHelperProvider;
  private final Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider;

  public OrderScanFragment_MembersInjector(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider) {
    this.alertHelperProvider = alertHelperProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<OrderScanFragment> create(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider) {
    return new OrderScanFragment_MembersInjector(alertHelperProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(OrderScanFragment instance) {
    injectAlertHelper(instance, alertHelperProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so code that already holds an AlertHelper can set just this field without going
   * through the stored providers.
   */
  public static void injectAlertHelper(OrderScanFragment instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  public static void injectViewModelFactory(
      OrderScanFragment instance, ViewModelFactory<OrderViewModel> viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
