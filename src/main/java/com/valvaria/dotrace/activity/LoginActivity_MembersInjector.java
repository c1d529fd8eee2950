/*
 * Fills the four injectable fields of a LoginActivity (alert helper, OrderViewModel factory,
 * session repository and utils) from providers handed in once at construction. injectMembers asks
 * each provider for a value on every call and writes it straight into the activity through the
 * matching static setter, so those fields must be reachable from this package. The static setters
 * can also be called on their own to set a single field without building the injector.
 */
package com.valvaria.dotrace.activity;

import com.valvaria.dotrace.base.di.ViewModelFactory;
import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.helper.Utils;
import com.valvaria.dotrace.session.repo.SessionRepo;
import com.valvaria.dotrace.viewmodel.OrderViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<AlertHelper> alertHelperProvider;

  private final Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider;

  private final Provider<SessionRepo> sessionRepoProvider;

  private final Provider<Utils> utilsProvider;

  public LoginActivity_MembersInjector(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider,
      Provider<Utils> utilsProvider) {
    this.alertHelperProvider = alertHelperProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.sessionRepoProvider = sessionRepoProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider,
      Provider<Utils> utilsProvider) {
    return new LoginActivity_MembersInjector(
        alertHelperProvider, viewModelFactoryProvider, sessionRepoProvider, utilsProvider);
  }

  /**
   * Fields are set in a fixed order, alert helper first and utils last, so a provider that throws
   * leaves every later field untouched. Whether two activities receive the same object depends on
   * each provider's binding, not on this code.
   */
  @Override
  public void injectMembers(LoginActivity instance) {
    injectAlertHelper(instance, alertHelperProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSessionRepo(instance, sessionRepoProvider.get());
    injectUtils(instance, utilsProvider.get());
  }

  public static void injectAlertHelper(LoginActivity instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  public static void injectViewModelFactory(
      LoginActivity instance, ViewModelFactory<OrderViewModel> viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSessionRepo(LoginActivity instance, SessionRepo sessionRepo) {
    instance.sessionRepo = sessionRepo;
  }

  public static void injectUtils(LoginActivity instance, Utils utils) {
    instance.utils = utils;
  }
}
