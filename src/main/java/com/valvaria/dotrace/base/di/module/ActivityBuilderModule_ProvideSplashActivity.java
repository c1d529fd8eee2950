/*
 * Adds SplashActivity to the activity-keyed injector map by binding
 * SplashActivitySubcomponent.Builder as its AndroidInjector.Factory. The subcomponent is declared
 * on this module, so the parent component that includes the module owns it. Each dispatched
 * SplashActivity gets a fresh subcomponent built around that instance.
 */
package com.valvaria.dotrace.base.di.module;

import android.app.Activity;

import com.valvaria.dotrace.activity.SplashActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBuilderModule_ProvideSplashActivity.SplashActivitySubcomponent.class)
public abstract class ActivityBuilderModule_ProvideSplashActivity {
  private ActivityBuilderModule_ProvideSplashActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(SplashActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(SplashActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SplashActivity> {}
  }
}
