/*
 * Fills an OrderActivity's alert helper, view-model factory and session repository fields. Unlike
 * the login injector, the factory handed to this activity is parameterised on
 * OrderCompleteViewModel rather than OrderViewModel. injectMembers draws one value from each
 * provider per call, in field order, and writes it through the static setters below.
 */
package com.valvaria.dotrace.activity;

import com.valvaria.dotrace.base.di.ViewModelFactory;
import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.session.repo.SessionRepo;
import com.valvaria.dotrace.viewmodel.OrderCompleteViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderActivity_MembersInjector implements MembersInjector<OrderActivity> {
  private final Provider<AlertHelper> alertHelperProvider;

  private final Provider<ViewModelFactory<OrderCompleteViewModel>> viewModelFactoryProvider;

  private final Provider<SessionRepo> sessionRepoProvider;

  public OrderActivity_MembersInjector(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderCompleteViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider) {
    this.alertHelperProvider = alertHelperProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.sessionRepoProvider = sessionRepoProvider;
  }

  public static MembersInjector<OrderActivity> create(
      Provider<AlertHelper> alertHelperProvider,
      Provider<ViewModelFactory<OrderCompleteViewModel>> viewModelFactoryProvider,
      Provider<SessionRepo> sessionRepoProvider) {
    return new OrderActivity_MembersInjector(
        alertHelperProvider, viewModelFactoryProvider, sessionRepoProvider);
  }

  /**
   * A provider that throws stops the sequence and leaves the later fields as they were.
   * Assignments already made are not undone.
   */
  @Override
  public void injectMembers(OrderActivity instance) {
    injectAlertHelper(instance, alertHelperProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSessionRepo(instance, sessionRepoProvider.get());
  }

  public static void injectAlertHelper(OrderActivity instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  /**
   * The generic type must match the field's declared type in OrderActivity, or this assignment
   * does not compile.
   */
  public static void injectViewModelFactory(
      OrderActivity instance, ViewModelFactory<OrderCompleteViewModel> viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSessionRepo(OrderActivity instance, SessionRepo sessionRepo) {
    instance.sessionRepo = sessionRepo;
  }
}
