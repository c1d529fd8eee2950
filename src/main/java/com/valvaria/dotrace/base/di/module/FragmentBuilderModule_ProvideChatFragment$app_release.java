/*
 * Adds ChatFragment to the map read by the support-library fragment dispatcher, binding
 * ChatFragmentSubcomponent.Builder under the ChatFragment key. When a ChatFragment is dispatched,
 * the builder takes that fragment as its seed and the resulting subcomponent injects its members.
 * The module is abstract with a private constructor, so it holds only declarations.
 */
package com.valvaria.dotrace.base.di.module;

import android.support.v4.app.Fragment;

import com.valvaria.dotrace.fragment.ChatFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilderModule_ProvideChatFragment$app_release.ChatFragmentSubcomponent.class)
public abstract class FragmentBuilderModule_ProvideChatFragment$app_release {
  private FragmentBuilderModule_ProvideChatFragment$app_release() {}

  @Binds
  @IntoMap
  @FragmentKey(ChatFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(ChatFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface ChatFragmentSubcomponent extends AndroidInjector<ChatFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ChatFragment> {}
  }
}
