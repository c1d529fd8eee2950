/*
 * Populates four fields of a LoginFragment: an AlertHelper, a ViewModelFactory<OrderViewModel>, a
 * SessionRepo and a Utils. The providers are captured at construction and queried afresh on every
 * injectMembers call. Each result goes through a static setter that assigns the fragment's field
 * directly, so those fields must be visible within this package. Whether repeated injections share
 * objects depends on each provider's scope.
 */
package com.valvaria.dotrace.fragment;

import com.valvaria.dotrace.base.di.ViewModelFactory;
import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.helper.Utils;
import com.valvaria.dotrace.session.repo.SessionRepo;
import com.valvaria.dotrace.viewmodel.OrderViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<AlertHelper> alertHelperProvider;
  private final Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider;
  private final Provider<SessionRepo> sessionRepoProvider;
  private final Provider<Utils> utilsProvider;

  public LoginFragment_MembersInjector(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider,
      Provider<Utils> utilsProvider) {
    this.alertHelperProvider = alertHelperProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.sessionRepoProvider = sessionRepoProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider,
      Provider<Utils> utilsProvider) {
    return new LoginFragment_MembersInjector(
        alertHelperProvider, viewModelFactoryProvider, sessionRepoProvider, utilsProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    injectAlertHelper(instance, alertHelperProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSessionRepo(instance, sessionRepoProvider.get());
    injectUtils(instance, utilsProvider.get());
  }

  public static void injectAlertHelper(LoginFragment instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  public static void injectViewModelFactory(
      LoginFragment instance, ViewModelFactory<OrderViewModel> viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Plain assignment with no null check, so passing null clears the fragment's session repository
   * reference.
   */
  public static void injectSessionRepo(LoginFragment instance, SessionRepo sessionRepo) {
    instance.sessionRepo = sessionRepo;
  }

  public static void injectUtils(LoginFragment instance, Utils utils) {
    instance.utils = utils;
  }
}
