/*
 * Fills the single injectable field of a SplashActivity, its session repository, by calling the
 * provider's get() each time injectMembers runs and assigning the result through the static
 * setter, which can also be used on its own.
 */
package com.valvaria.dotrace.activity;

import com.valvaria.dotrace.session.repo.SessionRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<SessionRepo> sessionRepoProvider;

  public SplashActivity_MembersInjector(Provider<SessionRepo> sessionRepoProvider) {
    this.sessionRepoProvider = sessionRepoProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<SessionRepo> sessionRepoProvider) {
    return new SplashActivity_MembersInjector(sessionRepoProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectSessionRepo(instance, sessionRepoProvider.get());
  }

  public static void injectSessionRepo(SplashActivity instance, SessionRepo sessionRepo) {
    instance.sessionRepo = sessionRepo;
  }
}
