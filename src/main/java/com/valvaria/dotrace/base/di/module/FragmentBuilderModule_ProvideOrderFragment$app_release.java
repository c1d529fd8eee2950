/*
 * Binds OrderFragmentSubcomponent.Builder into the support-fragment injector map under the
 * OrderFragment class. The @Binds method needs no body because the builder already is an
 * AndroidInjector.Factory. Without this entry, dispatching an OrderFragment finds no factory and
 * fails. A builder runs per fragment, so each fragment gets its own subcomponent.
 */
package com.valvaria.dotrace.base.di.module;

import android.support.v4.app.Fragment;

import com.valvaria.dotrace.fragment.OrderFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilderModule_ProvideOrderFragment$app_release.OrderFragmentSubcomponent.class)
public abstract class FragmentBuilderModule_ProvideOrderFragment$app_release {
  private FragmentBuilderModule_ProvideOrderFragment$app_release() {}

  @Binds
  @IntoMap
  @FragmentKey(OrderFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(OrderFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface OrderFragmentSubcomponent extends AndroidInjector<OrderFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OrderFragment> {}
  }
}
