/*
 * Injects an OrderFragment with an AlertHelper, a ViewModelFactory<OrderViewModel> and a
 * SessionRepo. The constructor stores the providers, and injectMembers calls each one once per
 * injection. Every value is written straight into the fragment's field by a static setter, which
 * callers can also use alone to set one dependency.
 */
package com.valvaria.dotrace.fragment;

import com.valvaria.dotrace.base.di.ViewModelFactory;
import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.session.repo.SessionRepo;
import com.valvaria.dotrace.viewmodel.OrderViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderFragment_MembersInjector implements MembersInjector<OrderFragment> {
  private final Provider<AlertHelper> alertHelperProvider;
  private final Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider;
  private final Provider<SessionRepo> sessionRepoProvider;

  public OrderFragment_MembersInjector(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider) {
    this.alertHelperProvider = alertHelperProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.sessionRepoProvider = sessionRepoProvider;
  }

  public static MembersInjector<OrderFragment> create(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider) {
    return new OrderFragment_MembersInjector(
        alertHelperProvider, viewModelFactoryProvider, sessionRepoProvider);
  }

  @Override
  public void injectMembers(OrderFragment instance) {
    injectAlertHelper(instance, alertHelperProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSessionRepo(instance, sessionRepoProvider.get());
  }

  public static void injectAlertHelper(OrderFragment instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  /**
   * The factory's type argument is OrderViewModel, so this field accepts only a factory for that
   * view model type.
   */
  public static void injectViewModelFactory(
      OrderFragment instance, ViewModelFactory<OrderViewModel> viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSessionRepo(OrderFragment instance, SessionRepo sessionRepo) {
    instance.sessionRepo = sessionRepo;
  }
}
