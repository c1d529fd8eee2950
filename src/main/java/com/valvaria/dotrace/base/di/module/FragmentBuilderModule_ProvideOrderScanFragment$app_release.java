/*
 * Registers OrderScanFragment with Dagger's Android injection map. The nested subcomponent's
 * builder is bound as the AndroidInjector factory for that fragment. A fragment-injection request
 * for OrderScanFragment then builds this subcomponent and injects the fragment's members.
 */
package com.valvaria.dotrace.base.di.module;

import android.support.v4.app.Fragment;

import com.valvaria.dotrace.fragment.OrderScanFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilderModule_ProvideOrderScanFragment$app_release.OrderScanFragmentSubcomponent.class)
public abstract class FragmentBuilderModule_ProvideOrderScanFragment$app_release {
    private FragmentBuilderModule_ProvideOrderScanFragment$app_release() {}

    /**
     * The map key is the fragment class, so only one factory can exist per fragment type; a second
     * binding under the same key is a duplicate-key error in Dagger.
     */
    @Binds
    @IntoMap
    @FragmentKey(OrderScanFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment>
    bindAndroidInjectorFactory(FragmentBuilderModule_ProvideOrderScanFragment$app_release.OrderScanFragmentSubcomponent.Builder builder);


    @Subcomponent
    public interface OrderScanFragmentSubcomponent extends AndroidInjector<OrderScanFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<OrderScanFragment> {}
    }
}
