/*
 * Fills a MainActivity's session repository, alert helper and utils fields from three providers
 * kept since construction. injectMembers calls each provider's get() once per activity and hands
 * the value to the matching static setter.
 */
package com.valvaria.dotrace.activity;

import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.helper.Utils;
import com.valvaria.dotrace.session.repo.SessionRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SessionRepo> sessionRepoProvider;

  private final Provider<AlertHelper> alertHelperProvider;

  private final Provider<Utils> utilsProvider;

  public MainActivity_MembersInjector(
      Provider<SessionRepo> sessionRepoProvider,
      Provider<AlertHelper> alertHelperProvider,
      Provider<Utils> utilsProvider) {
    this.sessionRepoProvider = sessionRepoProvider;
    this.alertHelperProvider = alertHelperProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SessionRepo> sessionRepoProvider,
      Provider<AlertHelper> alertHelperProvider,
      Provider<Utils> utilsProvider) {
    return new MainActivity_MembersInjector(sessionRepoProvider, alertHelperProvider, utilsProvider);
  }

  /**
   * The order is session repository, alert helper, utils. If one get() throws, the fields after it
   * keep whatever they held before.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectSessionRepo(instance, sessionRepoProvider.get());
    injectAlertHelper(instance, alertHelperProvider.get());
    injectUtils(instance, utilsProvider.get());
  }

  /**
   * Static, so a caller can set this one field directly. The value, null included, is stored
   * without any check.
   */
  public static void injectSessionRepo(MainActivity instance, SessionRepo sessionRepo) {
    instance.sessionRepo = sessionRepo;
  }

  public static void injectAlertHelper(MainActivity instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  public static void injectUtils(MainActivity instance, Utils utils) {
    instance.utils = utils;
  }
}
