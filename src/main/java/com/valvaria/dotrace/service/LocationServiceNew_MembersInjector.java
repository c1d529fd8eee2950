/*
 * Fills the injectable fields of a LocationServiceNew that has already been created elsewhere:
 * injectMembers draws one ApiRepo, one AlertHelper and one SessionRepo from their providers and
 * assigns them directly to the instance's fields. The static inject methods set a single field
 * each and can be called alone.
 */
package com.valvaria.dotrace.service;

import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.rest.ApiRepo;
import com.valvaria.dotrace.session.repo.SessionRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationServiceNew_MembersInjector implements MembersInjector<LocationServiceNew> {
    private final Provider<ApiRepo> apiRepoProvider;
    private final Provider<AlertHelper> alertHelperProvider;
    private final Provider<SessionRepo> sessionRepoProvider;

    public LocationServiceNew_MembersInjector(Provider<ApiRepo> apiRepoProvider, Provider<AlertHelper> alertHelperProvider, Provider<SessionRepo> sessionRepoProvider) {
        this.apiRepoProvider = apiRepoProvider;
        this.alertHelperProvider = alertHelperProvider;
        this.sessionRepoProvider = sessionRepoProvider;
    }

    public static MembersInjector<LocationServiceNew> create(Provider<ApiRepo> apiRepoProvider, Provider<AlertHelper> alertHelperProvider, Provider<SessionRepo> sessionRepoProvider) {
        return new LocationServiceNew_MembersInjector(apiRepoProvider, alertHelperProvider, sessionRepoProvider);
    }

    /**
     * Assigns fields in place, so those fields must be non-private and visible to this package,
     * and the instance must not be null.
     */
    @Override
    public void injectMembers(LocationServiceNew instance) {
        injectApiRepo(instance, apiRepoProvider.get());
        injectAlertHelper(instance, alertHelperProvider.get());
        injectSessionRepo(instance, sessionRepoProvider.get());
    }

    /**
     * Each static setter overwrites the field, so calling injectMembers twice replaces earlier
     * dependencies with new provider values.
     */
    public static void injectApiRepo(LocationServiceNew instance, ApiRepo apiRepo) {
        instance.apiRepo = apiRepo;
    }

    public static void injectAlertHelper(LocationServiceNew instance, AlertHelper alertHelper) {
        instance.alertHelper = alertHelper;
    }

    public static void injectSessionRepo(LocationServiceNew instance, SessionRepo sessionRepo) {
        instance.sessionRepo = sessionRepo;
    }
}
