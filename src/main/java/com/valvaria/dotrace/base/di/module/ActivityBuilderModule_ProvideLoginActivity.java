/*
 * Registers LoginActivity with the activity dispatcher by binding its subcomponent builder into
 * the map of AndroidInjector.Factory values under the LoginActivity class key. That builder
 * creates a LoginActivitySubcomponent whose inject call fills the activity's members. The private
 * constructor stops the module from being instantiated.
 */
package com.valvaria.dotrace.base.di.module;

import android.app.Activity;

import com.valvaria.dotrace.activity.LoginActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBuilderModule_ProvideLoginActivity.LoginActivitySubcomponent.class)
public abstract class ActivityBuilderModule_ProvideLoginActivity {
  private ActivityBuilderModule_ProvideLoginActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(LoginActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(LoginActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LoginActivity> {}
  }
}
