/*
 * Fills the AlertHelper and ViewModelFactory<OrderViewModel> fields of a ChatFragment from two
 * providers captured at construction. Each injectMembers call asks each provider for one value and
 * passes it to a static setter that writes the fragment's field directly. Other code can also use
 * the setters to set a single field without the providers.
 */
package com.valvaria.dotrace.fragment;

import com.valvaria.dotrace.base.di.ViewModelFactory;
import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.viewmodel.OrderViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<AlertHelper> alertHelperProvider;
  private final Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider;

  public ChatFragment_MembersInjector(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider) {
    this.alertHelperProvider = alertHelperProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ChatFragment> create(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider) {
    return new ChatFragment_MembersInjector(alertHelperProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {
    injectAlertHelper(instance, alertHelperProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectAlertHelper(ChatFragment instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  public static void injectViewModelFactory(
      ChatFragment instance, ViewModelFactory<OrderViewModel> viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
