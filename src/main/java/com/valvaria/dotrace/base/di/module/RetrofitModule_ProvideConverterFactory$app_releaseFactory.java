/*
 * Supplies a GsonConverterFactory to the graph by passing a Gson from the stored provider into
 * RetrofitModule.provideConverterFactory$app_release. get() resolves that Gson on every call. The
 * static proxy accepts a Gson directly. Both paths throw NullPointerException with the given
 * message if the module returns null.
 */
package com.valvaria.dotrace.base.di.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideConverterFactory$app_releaseFactory
        implements Factory<GsonConverterFactory> {
    private final RetrofitModule module;
    private final Provider<Gson> gsonProvider;


    public RetrofitModule_ProvideConverterFactory$app_releaseFactory
            (RetrofitModule module, Provider<Gson> gsonProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public GsonConverterFactory get() {
            // gsonProvider.get() runs before the module method, so the Gson binding's scope
            // decides whether each converter factory is built on the same Gson instance or on a
            // new one.
            return Preconditions.checkNotNull
                (module.provideConverterFactory$app_release(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RetrofitModule_ProvideConverterFactory$app_releaseFactory create(RetrofitModule module, Provider<Gson> gsonProvider) {
        return new RetrofitModule_ProvideConverterFactory$app_releaseFactory(module, gsonProvider);
    }

    /**
     * Lets callers that already hold a module instance and a Gson skip the providers while keeping
     * the same null check.
     */
    public static GsonConverterFactory proxyProvideConverterFactory$app_release(RetrofitModule instance, Gson gson) {
        return Preconditions.checkNotNull
                (instance.provideConverterFactory$app_release(gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
