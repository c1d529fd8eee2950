/*
 * Registers LocationServiceNew with Dagger's Android service-injection map. The nested
 * subcomponent's builder is bound as the AndroidInjector factory for that service class. Injecting
 * the service then builds this subcomponent to fill its members.
 */
package com.valvaria.dotrace.base.di.module;

import android.app.Service;

import com.valvaria.dotrace.service.LocationServiceNew;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ServiceKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent.class)
public abstract class ServiceBuilderModule_ProvideLocationService {
    private ServiceBuilderModule_ProvideLocationService() {}

    /**
     * Keyed by the service class: each service type can have only one factory in the map, and
     * duplicates fail at graph build time.
     */
    @Binds
    @IntoMap
    @ServiceKey(LocationServiceNew.class)
    abstract AndroidInjector.Factory<? extends Service>
    bindAndroidInjectorFactory(ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent.Builder builder);

    @Subcomponent
    public interface LocationServiceNewSubcomponent extends AndroidInjector<LocationServiceNew> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<LocationServiceNew> { }
    }
}
