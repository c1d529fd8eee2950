/*
 * Dagger factory for ApiRepo: it holds providers for the ApiService, the SessionRepo and the
 * AlertHelper, and each get() obtains one of each and constructs a new ApiRepo. The ApiRepo
 * constructor takes them in that order.
 */
package com.valvaria.dotrace.rest;

import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.session.repo.SessionRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiRepo_Factory implements Factory<ApiRepo> {
    /**
     * Supplies the ApiService passed as the first ApiRepo constructor argument.
     */
    private final Provider<ApiService> apiDataSourceProvider;
    private final Provider<SessionRepo> sessionRepoProvider;
    private final Provider<AlertHelper> alertHelperProvider;
    public ApiRepo_Factory(Provider<ApiService> apiDataSourceProvider, Provider<SessionRepo> sessionRepoProvider, Provider<AlertHelper> alertHelperProvider) {

        this.apiDataSourceProvider = apiDataSourceProvider;
        this.sessionRepoProvider = sessionRepoProvider;
        this.alertHelperProvider = alertHelperProvider;
    }
    @Override
    public ApiRepo get() {
        return new ApiRepo(apiDataSourceProvider.get(), sessionRepoProvider.get(), alertHelperProvider.get());
    }

    public static ApiRepo_Factory create(Provider<ApiService> apiDataSourceProvider,
                                         Provider<SessionRepo> sessionRepoProvider,
                                         Provider<AlertHelper> alertHelperProvider) {
        return new ApiRepo_Factory(apiDataSourceProvider, sessionRepoProvider, alertHelperProvider);
    }

}
