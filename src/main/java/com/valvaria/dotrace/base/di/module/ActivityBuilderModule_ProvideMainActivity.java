/*
 * Binds MainActivitySubcomponent.Builder into the activity-injector map under the MainActivity
 * key. The binding works because AndroidInjector.Builder is itself an AndroidInjector.Factory.
 * When a MainActivity is dispatched, the builder seeds a subcomponent with that instance and
 * injects it.
 */
package com.valvaria.dotrace.base.di.module;

import android.app.Activity;

import com.valvaria.dotrace.activity.MainActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBuilderModule_ProvideMainActivity.MainActivitySubcomponent.class)
public abstract class ActivityBuilderModule_ProvideMainActivity {
  private ActivityBuilderModule_ProvideMainActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(MainActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(MainActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
  }
}
