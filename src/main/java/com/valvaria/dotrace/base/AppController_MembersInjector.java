/*
 * Supplies the application class with three DispatchingAndroidInjector instances, one each for
 * activities, support-library fragments and services. Each dispatcher looks up a component's class
 * in its map of AndroidInjector.Factory bindings, such as those added by the activity and fragment
 * builder modules, and uses the matching subcomponent to inject it. injectMembers fills the fields
 * in the order activity, fragment, service. AppController must therefore be injected before any
 * activity, fragment or service asks it for an injector, or the field that caller reads is still
 * unset.
 */
package com.valvaria.dotrace.base;

import android.app.Activity;
import android.app.Service;
import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AppController_MembersInjector implements MembersInjector<AppController> {
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  /**
   * This Fragment is the support-library class, matching the FragmentKey bindings, so platform
   * android.app.Fragment instances are not routed through this dispatcher.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;

  public AppController_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.fragmentInjectorProvider = fragmentInjectorProvider;
    this.serviceInjectorProvider = serviceInjectorProvider;
  }

  public static MembersInjector<AppController> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider) {
    return new AppController_MembersInjector(
        activityInjectorProvider, fragmentInjectorProvider, serviceInjectorProvider);
  }

  @Override
  public void injectMembers(AppController instance) {
    injectActivityInjector(instance, activityInjectorProvider.get());
    injectFragmentInjector(instance, fragmentInjectorProvider.get());
    injectServiceInjector(instance, serviceInjectorProvider.get());
  }

  public static void injectActivityInjector(
      AppController instance, DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }

  public static void injectFragmentInjector(
      AppController instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }

  public static void injectServiceInjector(
      AppController instance, DispatchingAndroidInjector<Service> serviceInjector) {
    instance.serviceInjector = serviceInjector;
  }
}
