/*
 * Dagger factory that builds a new SessionRepo on each get() from a PreferenceHelper taken from
 * its single provider.
 */
package com.valvaria.dotrace.session.repo;

import com.valvaria.dotrace.helper.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionRepo_Factory implements Factory<SessionRepo> {
    private final Provider<PreferenceHelper> preferenceHelperProvider;

    public SessionRepo_Factory(Provider<PreferenceHelper> preferenceHelperProvider) {
        this.preferenceHelperProvider = preferenceHelperProvider;
    }

    @Override
    public SessionRepo get() {
        return new SessionRepo(preferenceHelperProvider.get());
    }

    /**
     * Wraps the provider in a new factory; whether the PreferenceHelper is shared depends on that
     * provider.
     */
    public static SessionRepo_Factory create(Provider<PreferenceHelper> preferenceHelperProvider){
        return new SessionRepo_Factory(preferenceHelperProvider);
    }

}
