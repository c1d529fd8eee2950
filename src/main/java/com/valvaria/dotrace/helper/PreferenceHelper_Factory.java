/*
 * Dagger factory for PreferenceHelper: it holds providers for SharedPreferences and Utils, and
 * each get() pulls one value from each and builds a new PreferenceHelper from them, in that
 * argument order.
 */
package com.valvaria.dotrace.helper;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferenceHelper_Factory implements Factory<PreferenceHelper> {

    private final Provider<SharedPreferences> sharedPreferencesProvider;
    private final Provider<Utils> utilsProvider;
    public PreferenceHelper_Factory(
            Provider<SharedPreferences> sharedPreferencesProvider, Provider<Utils> utilsProvider) {
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.utilsProvider = utilsProvider;
    }
    @Override
    public PreferenceHelper get() {
        return new PreferenceHelper(sharedPreferencesProvider.get(), utilsProvider.get());
    }
    /**
     * Static entry point that wraps the two providers in a new factory; get() is what actually
     * creates helpers.
     */
    public static PreferenceHelper_Factory create(Provider<SharedPreferences> sharedPreferencesProvider,
                                                  Provider<Utils> utilsProvider) {
        return new PreferenceHelper_Factory(sharedPreferencesProvider, utilsProvider);
    }

}
