/*
 * Registers LoginFragment for injection through the support Fragment dispatcher held by
 * AppController. The FragmentKey comes from dagger.android.support, so the key type is the
 * support-library Fragment, not android.app.Fragment. Each injection builds a fresh
 * LoginFragmentSubcomponent seeded with that fragment.
 */
package com.valvaria.dotrace.base.di.module;

import android.support.v4.app.Fragment;

import com.valvaria.dotrace.fragment.LoginFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilderModule_ProvideLoginFragment$app_release.LoginFragmentSubcomponent.class)
public abstract class FragmentBuilderModule_ProvideLoginFragment$app_release {
  private FragmentBuilderModule_ProvideLoginFragment$app_release() {}

  @Binds
  @IntoMap
  @FragmentKey(LoginFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(LoginFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface LoginFragmentSubcomponent extends AndroidInjector<LoginFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LoginFragment> {}
  }
}
