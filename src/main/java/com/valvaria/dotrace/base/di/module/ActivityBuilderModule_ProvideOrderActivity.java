/*
 * Maps the OrderActivity class to its subcomponent builder so a
 * DispatchingAndroidInjector<Activity> can find it. Without this entry, injecting an OrderActivity
 * through the dispatcher fails because no factory is bound for its class. Only one binding per
 * class key may exist in the map.
 */
package com.valvaria.dotrace.base.di.module;

import android.app.Activity;

import com.valvaria.dotrace.activity.OrderActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBuilderModule_ProvideOrderActivity.OrderActivitySubcomponent.class)
public abstract class ActivityBuilderModule_ProvideOrderActivity {
  private ActivityBuilderModule_ProvideOrderActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(OrderActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(OrderActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface OrderActivitySubcomponent extends AndroidInjector<OrderActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OrderActivity> {}
  }
}
