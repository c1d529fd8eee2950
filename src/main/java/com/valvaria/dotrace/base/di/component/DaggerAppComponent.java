/*
 * Builds the application's object graph and hands out injectors for each screen and for the
 * location service. A Builder takes the Application and creates the component. Its initialize step
 * wires five app-wide providers (SharedPreferences, Context, OkHttpClient, the Retrofit builder
 * and ApiService), each cached so one instance is shared. It also adds one provider per activity,
 * fragment or service that returns a fresh subcomponent builder. inject(AppController) gives the
 * app three dispatching injectors, for activities, fragments and services, each keyed by concrete
 * class. When a screen is injected, its dispatcher finds the class, builds a subcomponent seeded
 * with that instance, and the subcomponent fills its fields with helpers made on the spot around
 * the shared singletons.
 */
package com.valvaria.dotrace.base.di.component;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.valvaria.dotrace.activity.LoginActivity;
import com.valvaria.dotrace.activity.LoginActivity_MembersInjector;
import com.valvaria.dotrace.activity.MainActivity;
import com.valvaria.dotrace.activity.MainActivity_MembersInjector;
import com.valvaria.dotrace.activity.OrderActivity;
import com.valvaria.dotrace.activity.OrderActivity_MembersInjector;
import com.valvaria.dotrace.activity.SplashActivity;
import com.valvaria.dotrace.activity.SplashActivity_MembersInjector;
import com.valvaria.dotrace.base.AppController;
import com.valvaria.dotrace.base.AppController_MembersInjector;
import com.valvaria.dotrace.base.di.ViewModelFactory;
import com.valvaria.dotrace.base.di.module.ActivityBuilderModule_ProvideLoginActivity;
import com.valvaria.dotrace.base.di.module.ActivityBuilderModule_ProvideMainActivity;
import com.valvaria.dotrace.base.di.module.ActivityBuilderModule_ProvideOrderActivity;
import com.valvaria.dotrace.base.di.module.ActivityBuilderModule_ProvideSplashActivity;
import com.valvaria.dotrace.base.di.module.ApiModule_ProvideApiServiceFactory;
import com.valvaria.dotrace.base.di.module.ApiModule_ProvideOkHttpClientFactory;
import com.valvaria.dotrace.base.di.module.ApiModule_ProvideRetrofitBuilderFactory;
import com.valvaria.dotrace.base.di.module.AppModule;
import com.valvaria.dotrace.base.di.module.AppModule_ProvideContextFactory;
import com.valvaria.dotrace.base.di.module.AppModule_ProvideSharedPreferenceFactory;
import com.valvaria.dotrace.base.di.module.FragmentBuilderModule_ProvideChatFragment$app_release;
import com.valvaria.dotrace.base.di.module.FragmentBuilderModule_ProvideLoginFragment$app_release;
import com.valvaria.dotrace.base.di.module.FragmentBuilderModule_ProvideOrderFragment$app_release;
import com.valvaria.dotrace.base.di.module.FragmentBuilderModule_ProvideOrderScanFragment$app_release;
import com.valvaria.dotrace.base.di.module.ServiceBuilderModule_ProvideLocationService;
import com.valvaria.dotrace.fragment.ChatFragment;
import com.valvaria.dotrace.fragment.ChatFragment_MembersInjector;
import com.valvaria.dotrace.fragment.LoginFragment;
import com.valvaria.dotrace.fragment.LoginFragment_MembersInjector;
import com.valvaria.dotrace.fragment.OrderFragment;
import com.valvaria.dotrace.fragment.OrderFragment_MembersInjector;
import com.valvaria.dotrace.fragment.OrderScanFragment;
import com.valvaria.dotrace.fragment.OrderScanFragment_MembersInjector;
import com.valvaria.dotrace.helper.AlertHelper;
import com.valvaria.dotrace.helper.AlertHelper_Factory;
import com.valvaria.dotrace.helper.PreferenceHelper;
import com.valvaria.dotrace.helper.PreferenceHelper_Factory;
import com.valvaria.dotrace.helper.ResourceProvider;
import com.valvaria.dotrace.helper.ResourceProvider_Factory;
import com.valvaria.dotrace.helper.Utils;
import com.valvaria.dotrace.helper.Utils_Factory;
import com.valvaria.dotrace.rest.ApiRepo;
import com.valvaria.dotrace.rest.ApiRepo_Factory;
import com.valvaria.dotrace.rest.ApiService;
import com.valvaria.dotrace.service.LocationServiceNew;
import com.valvaria.dotrace.service.LocationServiceNew_MembersInjector;
import com.valvaria.dotrace.session.repo.SessionRepo;
import com.valvaria.dotrace.session.repo.SessionRepo_Factory;
import com.valvaria.dotrace.viewmodel.OrderCompleteViewModel;
import com.valvaria.dotrace.viewmodel.OrderCompleteViewModel_Factory;
import com.valvaria.dotrace.viewmodel.OrderViewModel;
import com.valvaria.dotrace.viewmodel.OrderViewModel_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Root of the graph: it owns the app-wide providers, and every inner subcomponent reaches them
 * through DaggerAppComponent.this, so subcomponents never create their own SharedPreferences,
 * Context or network objects. Instances come only from builder(), since the constructor is
 * private.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Wraps the Application handed to the Builder; the SharedPreferences and Context providers read
   * from it, so initialize must assign it before them.
   */
  private Provider<Application> applicationProvider;

  /**
   * This and the eight builder providers below each return a new subcomponent builder on every
   * get(), so every injected activity, fragment or service gets its own builder and its own
   * subcomponent rather than sharing one.
   */
  private Provider<ActivityBuilderModule_ProvideSplashActivity.SplashActivitySubcomponent.Builder>
      splashActivitySubcomponentBuilderProvider;

  private Provider<ActivityBuilderModule_ProvideLoginActivity.LoginActivitySubcomponent.Builder>
      loginActivitySubcomponentBuilderProvider;

  private Provider<ActivityBuilderModule_ProvideMainActivity.MainActivitySubcomponent.Builder>
      mainActivitySubcomponentBuilderProvider;

  private Provider<ActivityBuilderModule_ProvideOrderActivity.OrderActivitySubcomponent.Builder>
      orderActivitySubcomponentBuilderProvider;

  /**
   * The four fragment builder providers are keyed by support-library Fragment classes in the
   * fragment dispatcher map.
   */
  private Provider<FragmentBuilderModule_ProvideLoginFragment$app_release.LoginFragmentSubcomponent.Builder>
      loginFragmentSubcomponentBuilderProvider;

  private Provider<FragmentBuilderModule_ProvideOrderFragment$app_release.OrderFragmentSubcomponent.Builder>
      orderFragmentSubcomponentBuilderProvider;

  private Provider<FragmentBuilderModule_ProvideChatFragment$app_release.ChatFragmentSubcomponent.Builder>
      chatFragmentSubcomponentBuilderProvider;

  private Provider<FragmentBuilderModule_ProvideOrderScanFragment$app_release.OrderScanFragmentSubcomponent.Builder>
      orderScanFragmentSubcomponentBuilderProvider;

  /**
   * The only service entry; the service dispatcher map holds this provider alone.
   */
  private Provider<ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent.Builder>
      locationServiceNewSubcomponentBuilderProvider;

  /**
   * The five providers from here down are wrapped in DoubleCheck, so the first get() runs the
   * module method and every later get() returns that same object for the life of this component.
   */
  private Provider<SharedPreferences> provideSharedPreferenceProvider;

  /**
   * Shared by every ResourceProvider and AlertHelper that any subcomponent builds.
   */
  private Provider<Context> provideContextProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  /**
   * Built from the cached OkHttpClient provider, so the client is created at most once however
   * many times the builder is requested.
   */
  private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

  /**
   * End of the network chain: ApiService depends on the Retrofit builder, which depends on the
   * OkHttpClient, so the first get() here can create all three at once.
   */
  private Provider<ApiService> provideApiServiceProvider;

  /**
   * Reached only from Builder.build(), after that method has checked that an Application was
   * supplied.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Callers must pass an Application to the returned builder before calling build(), or build()
   * throws.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Maps each of the four activity classes to the provider of its subcomponent builder. The raw
   * Provider casts let a provider typed to one specific builder fill a slot that expects
   * AndroidInjector.Factory, which each of these builders is through the Builder type it extends.
   * Lookup is by the exact runtime class of the activity.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOfActivity() {
    // The capacity of 4 matches the four entries put below.
    return MapBuilder.<Class<? extends Activity>,
            Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(4)
        .put(SplashActivity.class, (Provider) splashActivitySubcomponentBuilderProvider)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider)
        .put(OrderActivity.class, (Provider) orderActivitySubcomponentBuilderProvider)
        .build();
  }

  /**
   * Builds a new map and a new dispatcher on every call. Given an activity, the dispatcher looks
   * up its class, takes a fresh builder from the matching provider, seeds it with the activity,
   * builds the subcomponent and calls its inject.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOfActivity());
  }

  /**
   * Same scheme for the four fragment classes; these are support-library fragments, so only
   * classes listed here can be dispatched.
   */
  private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
      getMapOfClassOfAndProviderOfFactoryOfFragment() {
    return MapBuilder.<Class<? extends Fragment>,
            Provider<AndroidInjector.Factory<? extends Fragment>>>newMapBuilder(4)
        .put(LoginFragment.class, (Provider) loginFragmentSubcomponentBuilderProvider)
        .put(OrderFragment.class, (Provider) orderFragmentSubcomponentBuilderProvider)
        .put(ChatFragment.class, (Provider) chatFragmentSubcomponentBuilderProvider)
        .put(OrderScanFragment.class, (Provider) orderScanFragmentSubcomponentBuilderProvider)
        .build();
  }

  /**
   * New dispatcher and map per call, as for activities.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOfFragment());
  }

  /**
   * Only one service is injectable, so an immutable singleton map holds its single entry.
   */
  private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
      getMapOfClassOfAndProviderOfFactoryOfService() {
    return Collections
        .<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
            singletonMap(
                LocationServiceNew.class,
                (Provider) locationServiceNewSubcomponentBuilderProvider);
  }

  /**
   * Dispatcher for services; with one entry, LocationServiceNew is the only service class it has a
   * factory for.
   */
  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOfService());
  }

  /**
   * Fills every provider field once, from the constructor. Order matters for the cached providers:
   * each factory captures the provider objects it is given when created, so a dependency's field
   * must be assigned before the field that uses it, or the factory would hold null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The nine anonymous providers capture only this component, so their relative order does not
    // matter; they need only exist before inject builds the dispatcher maps from them.
    this.splashActivitySubcomponentBuilderProvider =
        new Provider<ActivityBuilderModule_ProvideSplashActivity.SplashActivitySubcomponent.Builder>() {
          @Override
          public ActivityBuilderModule_ProvideSplashActivity.SplashActivitySubcomponent.Builder get() {
            return new SplashActivitySubcomponentBuilder();
          }
        };
    this.loginActivitySubcomponentBuilderProvider =
        new Provider<ActivityBuilderModule_ProvideLoginActivity.LoginActivitySubcomponent.Builder>() {
          @Override
          public ActivityBuilderModule_ProvideLoginActivity.LoginActivitySubcomponent.Builder get() {
            return new LoginActivitySubcomponentBuilder();
          }
        };
    this.mainActivitySubcomponentBuilderProvider =
        new Provider<ActivityBuilderModule_ProvideMainActivity.MainActivitySubcomponent.Builder>() {
          @Override
          public ActivityBuilderModule_ProvideMainActivity.MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
          }
        };
    this.orderActivitySubcomponentBuilderProvider =
        new Provider<ActivityBuilderModule_ProvideOrderActivity.OrderActivitySubcomponent.Builder>() {
          @Override
          public ActivityBuilderModule_ProvideOrderActivity.OrderActivitySubcomponent.Builder get() {
            return new OrderActivitySubcomponentBuilder();
          }
        };
    this.loginFragmentSubcomponentBuilderProvider =
        new Provider<FragmentBuilderModule_ProvideLoginFragment$app_release.LoginFragmentSubcomponent.Builder>() {
          @Override
          public FragmentBuilderModule_ProvideLoginFragment$app_release.LoginFragmentSubcomponent.Builder get() {
            return new LoginFragmentSubcomponentBuilder();
          }
        };
    this.orderFragmentSubcomponentBuilderProvider =
        new Provider<FragmentBuilderModule_ProvideOrderFragment$app_release.OrderFragmentSubcomponent.Builder>() {
          @Override
          public FragmentBuilderModule_ProvideOrderFragment$app_release.OrderFragmentSubcomponent.Builder get() {
            return new OrderFragmentSubcomponentBuilder();
          }
        };
    this.chatFragmentSubcomponentBuilderProvider =
        new Provider<FragmentBuilderModule_ProvideChatFragment$app_release.ChatFragmentSubcomponent.Builder>() {
          @Override
          public FragmentBuilderModule_ProvideChatFragment$app_release.ChatFragmentSubcomponent.Builder get() {
            return new ChatFragmentSubcomponentBuilder();
          }
        };
    this.orderScanFragmentSubcomponentBuilderProvider =
        new Provider<FragmentBuilderModule_ProvideOrderScanFragment$app_release.OrderScanFragmentSubcomponent.Builder>() {
          @Override
          public FragmentBuilderModule_ProvideOrderScanFragment$app_release.OrderScanFragmentSubcomponent.Builder get() {
            return new OrderScanFragmentSubcomponentBuilder();
          }
        };
    this.locationServiceNewSubcomponentBuilderProvider =
        new Provider<ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent.Builder>() {
          @Override
          public ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent.Builder get() {
            return new LocationServiceNewSubcomponentBuilder();
          }
        };
    // Returns the same Application on every get(); the Builder has already rejected null, so the
    // wrapped value is always set.
    this.applicationProvider = InstanceFactory.create(builder.application);
    // SharedPreferences comes from AppModule applied to the Application and is cached, so every
    // PreferenceHelper made by any subcomponent works over this one object.
    this.provideSharedPreferenceProvider =
        DoubleCheck.provider(
            AppModule_ProvideSharedPreferenceFactory.create(
                builder.appModule, applicationProvider));
    // Context is cached the same way from the same module and Application.
    this.provideContextProvider =
        DoubleCheck.provider(
            AppModule_ProvideContextFactory.create(builder.appModule, applicationProvider));
    // The client factory takes no inputs, so it can be created first; caching gives one
    // OkHttpClient for the whole component.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(ApiModule_ProvideOkHttpClientFactory.create());
    // Must follow the OkHttp line, because this factory receives that provider object and would
    // otherwise get null.
    this.provideRetrofitBuilderProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRetrofitBuilderFactory.create(provideOkHttpClientProvider));
    // Assigned last because it depends on the Retrofit builder provider; the resulting ApiService
    // is reused by every ApiRepo any subcomponent builds.
    this.provideApiServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideApiServiceFactory.create(provideRetrofitBuilderProvider));
  }

  /**
   * Entry from the application object; it fills the three dispatcher fields that later route
   * activity, fragment and service injection into the subcomponents.
   */
  @Override
  public void inject(AppController application) {
    injectAppController(application);
  }

  /**
   * Each injector is built independently from its own map, so setting them in this order carries
   * no dependency; each call to this method builds three new dispatchers.
   */
  private AppController injectAppController(AppController instance) {
    AppController_MembersInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    AppController_MembersInjector.injectFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    AppController_MembersInjector.injectServiceInjector(
        instance, getDispatchingAndroidInjectorOfService());
    return instance;
  }

  /**
   * Builder for the splash subcomponent; the dispatcher calls seedInstance and then build, in that
   * order.
   */
  private final class SplashActivitySubcomponentBuilder
      extends ActivityBuilderModule_ProvideSplashActivity.SplashActivitySubcomponent.Builder {
    /**
     * Holds the activity being injected; build only checks that it is set.
     */
    private SplashActivity seedInstance;

    @Override
    public ActivityBuilderModule_ProvideSplashActivity.SplashActivitySubcomponent build() {
      // build() requires seedInstance first; if it was never called, this throws with the
      // activity's canonical class name in the message.
      if (seedInstance == null) {
        throw new IllegalStateException(SplashActivity.class.getCanonicalName() + " must be set");
      }
      return new SplashActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SplashActivity arg) {
      // checkNotNull rejects null at once with a NullPointerException, so the field is either
      // unset or a real activity.
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * Splash needs only a SessionRepo, so this subcomponent keeps no provider fields and builds that
   * object directly at injection time.
   */
  private final class SplashActivitySubcomponentImpl
      implements ActivityBuilderModule_ProvideSplashActivity.SplashActivitySubcomponent {
    private SplashActivitySubcomponentImpl(SplashActivitySubcomponentBuilder builder) {}

    /**
     * Each call makes a new PreferenceHelper and a new Utils; only the SharedPreferences
     * underneath is shared across calls.
     */
    private PreferenceHelper getPreferenceHelper() {
      return new PreferenceHelper(
          DaggerAppComponent.this.provideSharedPreferenceProvider.get(), new Utils());
    }

    /**
     * A new SessionRepo per call, wrapping a new PreferenceHelper.
     */
    private SessionRepo getSessionRepo() {
      return new SessionRepo(getPreferenceHelper());
    }

    @Override
    public void inject(SplashActivity arg) {
      injectSplashActivity(arg);
    }

    /**
     * Example: injecting one SplashActivity creates one SessionRepo, one PreferenceHelper and one
     * Utils, and triggers the SharedPreferences provider's first get() if nothing else has.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      SplashActivity_MembersInjector.injectSessionRepo(instance, getSessionRepo());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract as the splash builder, for LoginActivity.
   */
  private final class LoginActivitySubcomponentBuilder
      extends ActivityBuilderModule_ProvideLoginActivity.LoginActivitySubcomponent.Builder {
    private LoginActivity seedInstance;

    @Override
    public ActivityBuilderModule_ProvideLoginActivity.LoginActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(LoginActivity.class.getCanonicalName() + " must be set");
      }
      return new LoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginActivity arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * Login needs a view model, so unlike splash it keeps a chain of providers that builds
   * OrderViewModel with an ApiRepo on demand.
   */
  private final class LoginActivitySubcomponentImpl
      implements ActivityBuilderModule_ProvideLoginActivity.LoginActivitySubcomponent {
    /**
     * None of these six providers is wrapped in DoubleCheck, so caching along the chain comes only
     * from the app-wide providers it reads.
     */
    private Provider<PreferenceHelper> preferenceHelperProvider;

    private Provider<SessionRepo> sessionRepoProvider;

    private Provider<ResourceProvider> resourceProvider;

    private Provider<AlertHelper> alertHelperProvider;

    private Provider<ApiRepo> apiRepoProvider;

    private Provider<OrderViewModel> orderViewModelProvider;

    /**
     * The constructor runs initialize so the whole chain exists before inject can be called.
     */
    private LoginActivitySubcomponentImpl(LoginActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Wires the chain bottom-up: preference helper, session repo, resource provider, alert helper,
     * ApiRepo, then view model. Each create call receives providers assigned on earlier lines, so
     * moving a line above its dependency would pass null.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final LoginActivitySubcomponentBuilder builder) {
      this.preferenceHelperProvider =
          PreferenceHelper_Factory.create(
              DaggerAppComponent.this.provideSharedPreferenceProvider, Utils_Factory.create());
      this.sessionRepoProvider = SessionRepo_Factory.create(this.preferenceHelperProvider);
      this.resourceProvider =
          ResourceProvider_Factory.create(DaggerAppComponent.this.provideContextProvider);
      this.alertHelperProvider =
          AlertHelper_Factory.create(
              DaggerAppComponent.this.provideContextProvider, this.resourceProvider);
      this.apiRepoProvider =
          ApiRepo_Factory.create(
              DaggerAppComponent.this.provideApiServiceProvider,
              this.sessionRepoProvider,
              this.alertHelperProvider);
      this.orderViewModelProvider = OrderViewModel_Factory.create(this.apiRepoProvider);
    }

    /**
     * Built directly rather than through resourceProvider, so the AlertHelper injected into the
     * activity is a different object from the one inside the view model's ApiRepo.
     */
    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    /**
     * DoubleCheck.lazy defers the whole view-model chain until the factory first asks for it, then
     * keeps that one OrderViewModel. Each call here makes a new Lazy, so two factories would build
     * two view models.
     */
    private ViewModelFactory<OrderViewModel> getViewModelFactoryOfOrderViewModel() {
      return new ViewModelFactory<OrderViewModel>(DoubleCheck.lazy(orderViewModelProvider));
    }

    /**
     * Direct construction for field injection; the provider chain builds its own helper the same
     * way, and both end at the same cached SharedPreferences.
     */
    private PreferenceHelper getPreferenceHelper() {
      return new PreferenceHelper(
          DaggerAppComponent.this.provideSharedPreferenceProvider.get(), new Utils());
    }

    private SessionRepo getSessionRepo() {
      return new SessionRepo(getPreferenceHelper());
    }

    @Override
    public void inject(LoginActivity arg) {
      injectLoginActivity(arg);
    }

    /**
     * Example: one LoginActivity receives an AlertHelper with its own ResourceProvider, a factory
     * whose view model is not built yet, a SessionRepo over a new PreferenceHelper, and its own
     * Utils.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      LoginActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactoryOfOrderViewModel());
      LoginActivity_MembersInjector.injectSessionRepo(instance, getSessionRepo());
      LoginActivity_MembersInjector.injectUtils(instance, new Utils());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract, for MainActivity.
   */
  private final class MainActivitySubcomponentBuilder
      extends ActivityBuilderModule_ProvideMainActivity.MainActivitySubcomponent.Builder {
    private MainActivity seedInstance;

    @Override
    public ActivityBuilderModule_ProvideMainActivity.MainActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * MainActivity gets no view model, so no provider chain is kept and every object is built when
   * inject runs.
   */
  private final class MainActivitySubcomponentImpl
      implements ActivityBuilderModule_ProvideMainActivity.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {}

    private PreferenceHelper getPreferenceHelper() {
      return new PreferenceHelper(
          DaggerAppComponent.this.provideSharedPreferenceProvider.get(), new Utils());
    }

    private SessionRepo getSessionRepo() {
      return new SessionRepo(getPreferenceHelper());
    }

    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    /**
     * Each call builds a new ResourceProvider for the new AlertHelper, both over the cached
     * Context.
     */
    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    @Override
    public void inject(MainActivity arg) {
      injectMainActivity(arg);
    }

    /**
     * The three values are built independently, sharing only the cached SharedPreferences and
     * Context, so the order of these calls does not change what is injected.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectSessionRepo(instance, getSessionRepo());
      MainActivity_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      MainActivity_MembersInjector.injectUtils(instance, new Utils());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract, for OrderActivity.
   */
  private final class OrderActivitySubcomponentBuilder
      extends ActivityBuilderModule_ProvideOrderActivity.OrderActivitySubcomponent.Builder {
    private OrderActivity seedInstance;

    @Override
    public ActivityBuilderModule_ProvideOrderActivity.OrderActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(OrderActivity.class.getCanonicalName() + " must be set");
      }
      return new OrderActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OrderActivity arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * Mirrors the login subcomponent, but the chain ends in OrderCompleteViewModel instead of
   * OrderViewModel.
   */
  private final class OrderActivitySubcomponentImpl
      implements ActivityBuilderModule_ProvideOrderActivity.OrderActivitySubcomponent {
    private Provider<PreferenceHelper> preferenceHelperProvider;

    private Provider<SessionRepo> sessionRepoProvider;

    private Provider<ResourceProvider> resourceProvider;

    private Provider<AlertHelper> alertHelperProvider;

    private Provider<ApiRepo> apiRepoProvider;

    private Provider<OrderCompleteViewModel> orderCompleteViewModelProvider;

    private OrderActivitySubcomponentImpl(OrderActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Same bottom-up order as the login chain; only the last step differs.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final OrderActivitySubcomponentBuilder builder) {
      this.preferenceHelperProvider =
          PreferenceHelper_Factory.create(
              DaggerAppComponent.this.provideSharedPreferenceProvider, Utils_Factory.create());
      this.sessionRepoProvider = SessionRepo_Factory.create(this.preferenceHelperProvider);
      this.resourceProvider =
          ResourceProvider_Factory.create(DaggerAppComponent.this.provideContextProvider);
      this.alertHelperProvider =
          AlertHelper_Factory.create(
              DaggerAppComponent.this.provideContextProvider, this.resourceProvider);
      this.apiRepoProvider =
          ApiRepo_Factory.create(
              DaggerAppComponent.this.provideApiServiceProvider,
              this.sessionRepoProvider,
              this.alertHelperProvider);
      this.orderCompleteViewModelProvider =
          OrderCompleteViewModel_Factory.create(this.apiRepoProvider);
    }

    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    /**
     * Lazy over the OrderCompleteViewModel chain, so the ApiRepo and its helpers are built only
     * when the factory first needs the view model.
     */
    private ViewModelFactory<OrderCompleteViewModel>
        getViewModelFactoryOfOrderCompleteViewModel() {
      return new ViewModelFactory<OrderCompleteViewModel>(
          DoubleCheck.lazy(orderCompleteViewModelProvider));
    }

    private PreferenceHelper getPreferenceHelper() {
      return new PreferenceHelper(
          DaggerAppComponent.this.provideSharedPreferenceProvider.get(), new Utils());
    }

    private SessionRepo getSessionRepo() {
      return new SessionRepo(getPreferenceHelper());
    }

    @Override
    public void inject(OrderActivity arg) {
      injectOrderActivity(arg);
    }

    /**
     * OrderActivity receives an alert helper, the view model factory and a session repo; no Utils
     * is set here.
     */
    private OrderActivity injectOrderActivity(OrderActivity instance) {
      OrderActivity_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      OrderActivity_MembersInjector.injectViewModelFactory(
          instance, getViewModelFactoryOfOrderCompleteViewModel());
      OrderActivity_MembersInjector.injectSessionRepo(instance, getSessionRepo());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract, for LoginFragment.
   */
  private final class LoginFragmentSubcomponentBuilder
      extends FragmentBuilderModule_ProvideLoginFragment$app_release.LoginFragmentSubcomponent
          .Builder {
    private LoginFragment seedInstance;

    @Override
    public FragmentBuilderModule_ProvideLoginFragment$app_release.LoginFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(LoginFragment.class.getCanonicalName() + " must be set");
      }
      return new LoginFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginFragment arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * Fragment counterpart of the login activity subcomponent, with the same six-step chain ending
   * in OrderViewModel.
   */
  private final class LoginFragmentSubcomponentImpl
      implements FragmentBuilderModule_ProvideLoginFragment$app_release.LoginFragmentSubcomponent {
    private Provider<PreferenceHelper> preferenceHelperProvider;

    private Provider<SessionRepo> sessionRepoProvider;

    private Provider<ResourceProvider> resourceProvider;

    private Provider<AlertHelper> alertHelperProvider;

    private Provider<ApiRepo> apiRepoProvider;

    private Provider<OrderViewModel> orderViewModelProvider;

    private LoginFragmentSubcomponentImpl(LoginFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Same dependency order as the other chains; each create call needs the providers assigned
     * above it.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final LoginFragmentSubcomponentBuilder builder) {
      this.preferenceHelperProvider =
          PreferenceHelper_Factory.create(
              DaggerAppComponent.this.provideSharedPreferenceProvider, Utils_Factory.create());
      this.sessionRepoProvider = SessionRepo_Factory.create(this.preferenceHelperProvider);
      this.resourceProvider =
          ResourceProvider_Factory.create(DaggerAppComponent.this.provideContextProvider);
      this.alertHelperProvider =
          AlertHelper_Factory.create(
              DaggerAppComponent.this.provideContextProvider, this.resourceProvider);
      this.apiRepoProvider =
          ApiRepo_Factory.create(
              DaggerAppComponent.this.provideApiServiceProvider,
              this.sessionRepoProvider,
              this.alertHelperProvider);
      this.orderViewModelProvider = OrderViewModel_Factory.create(this.apiRepoProvider);
    }

    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    private ViewModelFactory<OrderViewModel> getViewModelFactoryOfOrderViewModel() {
      return new ViewModelFactory<OrderViewModel>(DoubleCheck.lazy(orderViewModelProvider));
    }

    private PreferenceHelper getPreferenceHelper() {
      return new PreferenceHelper(
          DaggerAppComponent.this.provideSharedPreferenceProvider.get(), new Utils());
    }

    private SessionRepo getSessionRepo() {
      return new SessionRepo(getPreferenceHelper());
    }

    @Override
    public void inject(LoginFragment arg) {
      injectLoginFragment(arg);
    }

    /**
     * Each LoginFragment instance gets its own factory with its own Lazy, so two fragments
     * injected this way do not share the Lazy that builds the view model.
     */
    private LoginFragment injectLoginFragment(LoginFragment instance) {
      LoginFragment_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      LoginFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactoryOfOrderViewModel());
      LoginFragment_MembersInjector.injectSessionRepo(instance, getSessionRepo());
      LoginFragment_MembersInjector.injectUtils(instance, new Utils());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract, for OrderFragment.
   */
  private final class OrderFragmentSubcomponentBuilder
      extends FragmentBuilderModule_ProvideOrderFragment$app_release.OrderFragmentSubcomponent
          .Builder {
    private OrderFragment seedInstance;

    @Override
    public FragmentBuilderModule_ProvideOrderFragment$app_release.OrderFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(OrderFragment.class.getCanonicalName() + " must be set");
      }
      return new OrderFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OrderFragment arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * Same chain as the login fragment; OrderFragment receives the factory and a session repo but no
   * Utils.
   */
  private final class OrderFragmentSubcomponentImpl
      implements FragmentBuilderModule_ProvideOrderFragment$app_release.OrderFragmentSubcomponent {
    private Provider<PreferenceHelper> preferenceHelperProvider;

    private Provider<SessionRepo> sessionRepoProvider;

    private Provider<ResourceProvider> resourceProvider;

    private Provider<AlertHelper> alertHelperProvider;

    private Provider<ApiRepo> apiRepoProvider;

    private Provider<OrderViewModel> orderViewModelProvider;

    private OrderFragmentSubcomponentImpl(OrderFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final OrderFragmentSubcomponentBuilder builder) {
      this.preferenceHelperProvider =
          PreferenceHelper_Factory.create(
              DaggerAppComponent.this.provideSharedPreferenceProvider, Utils_Factory.create());
      this.sessionRepoProvider = SessionRepo_Factory.create(this.preferenceHelperProvider);
      this.resourceProvider =
          ResourceProvider_Factory.create(DaggerAppComponent.this.provideContextProvider);
      this.alertHelperProvider =
          AlertHelper_Factory.create(
              DaggerAppComponent.this.provideContextProvider, this.resourceProvider);
      this.apiRepoProvider =
          ApiRepo_Factory.create(
              DaggerAppComponent.this.provideApiServiceProvider,
              this.sessionRepoProvider,
              this.alertHelperProvider);
      this.orderViewModelProvider = OrderViewModel_Factory.create(this.apiRepoProvider);
    }

    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    private ViewModelFactory<OrderViewModel> getViewModelFactoryOfOrderViewModel() {
      return new ViewModelFactory<OrderViewModel>(DoubleCheck.lazy(orderViewModelProvider));
    }

    private PreferenceHelper getPreferenceHelper() {
      return new PreferenceHelper(
          DaggerAppComponent.this.provideSharedPreferenceProvider.get(), new Utils());
    }

    private SessionRepo getSessionRepo() {
      return new SessionRepo(getPreferenceHelper());
    }

    @Override
    public void inject(OrderFragment arg) {
      injectOrderFragment(arg);
    }

    /**
     * Three fields: an alert helper and a session repo, each built new, plus a factory that defers
     * the view model.
     */
    private OrderFragment injectOrderFragment(OrderFragment instance) {
      OrderFragment_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      OrderFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactoryOfOrderViewModel());
      OrderFragment_MembersInjector.injectSessionRepo(instance, getSessionRepo());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract, for ChatFragment.
   */
  private final class ChatFragmentSubcomponentBuilder
      extends FragmentBuilderModule_ProvideChatFragment$app_release.ChatFragmentSubcomponent
          .Builder {
    private ChatFragment seedInstance;

    @Override
    public FragmentBuilderModule_ProvideChatFragment$app_release.ChatFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ChatFragment.class.getCanonicalName() + " must be set");
      }
      return new ChatFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ChatFragment arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * ChatFragment takes only an alert helper and the view model factory, so this subcomponent has
   * no direct SessionRepo or PreferenceHelper getters; those exist only inside the provider chain
   * feeding the ApiRepo.
   */
  private final class ChatFragmentSubcomponentImpl
      implements FragmentBuilderModule_ProvideChatFragment$app_release.ChatFragmentSubcomponent {
    private Provider<PreferenceHelper> preferenceHelperProvider;

    private Provider<SessionRepo> sessionRepoProvider;

    private Provider<ResourceProvider> resourceProvider;

    private Provider<AlertHelper> alertHelperProvider;

    private Provider<ApiRepo> apiRepoProvider;

    private Provider<OrderViewModel> orderViewModelProvider;

    private ChatFragmentSubcomponentImpl(ChatFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Chain order as in the other fragment subcomponents.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ChatFragmentSubcomponentBuilder builder) {
      this.preferenceHelperProvider =
          PreferenceHelper_Factory.create(
              DaggerAppComponent.this.provideSharedPreferenceProvider, Utils_Factory.create());
      this.sessionRepoProvider = SessionRepo_Factory.create(this.preferenceHelperProvider);
      this.resourceProvider =
          ResourceProvider_Factory.create(DaggerAppComponent.this.provideContextProvider);
      this.alertHelperProvider =
          AlertHelper_Factory.create(
              DaggerAppComponent.this.provideContextProvider, this.resourceProvider);
      this.apiRepoProvider =
          ApiRepo_Factory.create(
              DaggerAppComponent.this.provideApiServiceProvider,
              this.sessionRepoProvider,
              this.alertHelperProvider);
      this.orderViewModelProvider = OrderViewModel_Factory.create(this.apiRepoProvider);
    }

    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    private ViewModelFactory<OrderViewModel> getViewModelFactoryOfOrderViewModel() {
      return new ViewModelFactory<OrderViewModel>(DoubleCheck.lazy(orderViewModelProvider));
    }

    @Override
    public void inject(ChatFragment arg) {
      injectChatFragment(arg);
    }

    /**
     * Two fields, each independent of the other; the view model behind the factory is not created
     * here.
     */
    private ChatFragment injectChatFragment(ChatFragment instance) {
      ChatFragment_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      ChatFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactoryOfOrderViewModel());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract, for OrderScanFragment.
   */
  private final class OrderScanFragmentSubcomponentBuilder
      extends FragmentBuilderModule_ProvideOrderScanFragment$app_release
          .OrderScanFragmentSubcomponent.Builder {
    private OrderScanFragment seedInstance;

    @Override
    public FragmentBuilderModule_ProvideOrderScanFragment$app_release
        .OrderScanFragmentSubcomponent
        build() {
      if (seedInstance == null) {
        throw new IllegalStateException(OrderScanFragment.class.getCanonicalName() + " must be set");
      }
      return new OrderScanFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OrderScanFragment arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * Same shape as the chat subcomponent, for OrderScanFragment.
   */
  private final class OrderScanFragmentSubcomponentImpl
      implements FragmentBuilderModule_ProvideOrderScanFragment$app_release
          .OrderScanFragmentSubcomponent {
    private Provider<PreferenceHelper> preferenceHelperProvider;

    private Provider<SessionRepo> sessionRepoProvider;

    private Provider<ResourceProvider> resourceProvider;

    private Provider<AlertHelper> alertHelperProvider;

    private Provider<ApiRepo> apiRepoProvider;

    private Provider<OrderViewModel> orderViewModelProvider;

    private OrderScanFragmentSubcomponentImpl(OrderScanFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final OrderScanFragmentSubcomponentBuilder builder) {
      this.preferenceHelperProvider =
          PreferenceHelper_Factory.create(
              DaggerAppComponent.this.provideSharedPreferenceProvider, Utils_Factory.create());
      this.sessionRepoProvider = SessionRepo_Factory.create(this.preferenceHelperProvider);
      this.resourceProvider =
          ResourceProvider_Factory.create(DaggerAppComponent.this.provideContextProvider);
      this.alertHelperProvider =
          AlertHelper_Factory.create(
              DaggerAppComponent.this.provideContextProvider, this.resourceProvider);
      this.apiRepoProvider =
          ApiRepo_Factory.create(
              DaggerAppComponent.this.provideApiServiceProvider,
              this.sessionRepoProvider,
              this.alertHelperProvider);
      this.orderViewModelProvider = OrderViewModel_Factory.create(this.apiRepoProvider);
    }

    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    private ViewModelFactory<OrderViewModel> getViewModelFactoryOfOrderViewModel() {
      return new ViewModelFactory<OrderViewModel>(DoubleCheck.lazy(orderViewModelProvider));
    }

    @Override
    public void inject(OrderScanFragment arg) {
      injectOrderScanFragment(arg);
    }

    /**
     * Like the chat fragment, this sets only the alert helper and the deferred view model factory.
     */
    private OrderScanFragment injectOrderScanFragment(OrderScanFragment instance) {
      OrderScanFragment_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      OrderScanFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactoryOfOrderViewModel());
      return instance;
    }
  }

  /**
   * Services are seeded the same way as activities, and build rejects a missing seed.
   */
  private final class LocationServiceNewSubcomponentBuilder
      extends ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent
          .Builder {
    private LocationServiceNew seedInstance;

    @Override
    public ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            LocationServiceNew.class.getCanonicalName() + " must be set");
      }
      return new LocationServiceNewSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LocationServiceNew arg) {
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * The service needs an ApiRepo directly rather than through a view model, so this subcomponent
   * builds one at injection time and keeps no provider fields.
   */
  private final class LocationServiceNewSubcomponentImpl
      implements ServiceBuilderModule_ProvideLocationService.LocationServiceNewSubcomponent {
    private LocationServiceNewSubcomponentImpl(LocationServiceNewSubcomponentBuilder builder) {}

    private PreferenceHelper getPreferenceHelper() {
      return new PreferenceHelper(
          DaggerAppComponent.this.provideSharedPreferenceProvider.get(), new Utils());
    }

    private SessionRepo getSessionRepo() {
      return new SessionRepo(getPreferenceHelper());
    }

    private ResourceProvider getResourceProvider() {
      return new ResourceProvider(DaggerAppComponent.this.provideContextProvider.get());
    }

    private AlertHelper getAlertHelper() {
      return new AlertHelper(DaggerAppComponent.this.provideContextProvider.get(), getResourceProvider());
    }

    /**
     * Each call makes a full ApiRepo with its own SessionRepo and AlertHelper around the shared
     * ApiService.
     */
    private ApiRepo getApiRepo() {
      return new ApiRepo(
          DaggerAppComponent.this.provideApiServiceProvider.get(),
          getSessionRepo(),
          getAlertHelper());
    }

    @Override
    public void inject(LocationServiceNew arg) {
      injectLocationServiceNew(arg);
    }

    /**
     * Example: one injection calls getSessionRepo and getAlertHelper twice each, once inside
     * getApiRepo and once for the fields. The service so ends up with two SessionRepo, two
     * PreferenceHelper, two AlertHelper and two ResourceProvider objects, and the ApiRepo holds
     * one of each pair.
     */
    private LocationServiceNew injectLocationServiceNew(LocationServiceNew instance) {
      LocationServiceNew_MembersInjector.injectApiRepo(instance, getApiRepo());
      LocationServiceNew_MembersInjector.injectAlertHelper(instance, getAlertHelper());
      LocationServiceNew_MembersInjector.injectSessionRepo(instance, getSessionRepo());
      return instance;
    }
  }

  /**
   * Collects the Application before the component exists; build checks it and passes this builder
   * to the constructor, which reads both fields through initialize.
   */
  private static final class Builder implements AppComponent.Builder {
    /**
     * Left null until build, which supplies a default AppModule in that case.
     */
    private AppModule appModule;

    private Application application;

    private Builder() {}

    @Override
    public AppComponent build() {
      // A missing module is filled with a default, while a missing application is an error, since
      // no default can exist for it.
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects null at once and returns this so the call can chain into build().
     */
    @Override
    public Builder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }
}
