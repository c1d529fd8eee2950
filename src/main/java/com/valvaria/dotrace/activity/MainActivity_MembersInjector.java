package com.valvaria.dotrace.activity;

import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.helper.Utils;
import com.valvaria.dotrace.session.repo.SessionRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the session repo, alert helper and utils fields of a MainActivity.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * The provider name and the target field both use the spelling sessioRepo. Renaming one without
   * the other breaks the assignment.
   */
  private final Provider<SessionRepo> sessioRepoProvider;

  private final Provider<AlertHelper> alertHelperProvider;

  private final Provider<Utils> utilsProvider;

  public MainActivity_MembersInjector(
      Provider<SessionRepo> sessioRepoProvider,
      Provider<AlertHelper> alertHelperProvider,
      Provider<Utils> utilsProvider) {
    this.sessioRepoProvider = sessioRepoProvider;
    this.alertHelperProvider = alertHelperProvider;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SessionRepo> sessioRepoProvider,
      Provider<AlertHelper> alertHelperProvider,
      Provider<Utils> utilsProvider) {
    return new MainActivity_MembersInjector(sessioRepoProvider, alertHelperProvider, utilsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in the order the providers are declared. Each get() call may build a new
    // instance unless the binding is scoped.
    injectSessioRepo(instance, sessioRepoProvider.get());
    injectAlertHelper(instance, alertHelperProvider.get());
    injectUtils(instance, utilsProvider.get());
  }

  public static void injectSessioRepo(MainActivity instance, SessionRepo sessioRepo) {
    instance.sessioRepo = sessioRepo;
  }

  public static void injectAlertHelper(MainActivity instance, AlertHelper alertHelper) {
    instance.alertHelper = alertHelper;
  }

  public static void injectUtils(MainActivity instance, Utils utils) {
    instance.utils = utils;
  }
}
