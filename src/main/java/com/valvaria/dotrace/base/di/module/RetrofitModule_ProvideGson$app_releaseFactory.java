/*
 * Exposes the Gson built by RetrofitModule.provideGson$app_release as a Dagger Factory. get()
 * calls the module on every request with no caching here, and a null result is rejected with
 * NullPointerException.
 */
package com.valvaria.dotrace.base.di.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RetrofitModule_ProvideGson$app_releaseFactory implements Factory<Gson> {
    private final RetrofitModule module;

    public RetrofitModule_ProvideGson$app_releaseFactory(RetrofitModule module) {
        this.module = module;
    }

    @Override
    public Gson get() {
        return Preconditions.checkNotNull(module.provideGson$app_release(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RetrofitModule_ProvideGson$app_releaseFactory create(RetrofitModule module) {
        return new RetrofitModule_ProvideGson$app_releaseFactory(module);
    }

    /**
     * Static form for callers that hold the module directly; it applies the same non-null rule as
     * get().
     */
    public static Gson proxyProvideGson$app_release(RetrofitModule instance) {
        return Preconditions.checkNotNull(instance.provideGson$app_release(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
