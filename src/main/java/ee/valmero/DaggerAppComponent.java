/*
 * Wires the app's object graph with Dagger. A Builder collects three modules, and AppComponentImpl
 * turns them into linked providers whose objects it hands to four kinds of injection targets.
 * Building the component only links providers, and no object is created until a get() call. Each
 * provider is wrapped in DoubleCheck, so its first get() builds the value and every later get()
 * returns that same instance. Data flows from the ApplicationEntryPoint that AppModule supplies,
 * through SharedPreferences-backed preferences and Cookies, into request headers, two OkHttpClient
 * instances and two Retrofit instances, and from there into the per-feature services and the
 * controllers built on them. The three initialize methods must run in order, because later ones
 * read provider fields that earlier ones assign.
 */
package ee.valmero;

import android.content.SharedPreferences;

import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.ApiHeaders;
import ee.valmero.api.ApiHeaders_Factory;
import ee.valmero.api.ApiModule;
import ee.valmero.api.ApiModule_ProvideAppRegionFactory;
import ee.valmero.api.ApiModule_ProvideAuthServiceFactory;
import ee.valmero.api.ApiModule_ProvideBasicOkHttpClientFactory;
import ee.valmero.api.ApiModule_ProvideBookingInstantRequestServiceFactory;
import ee.valmero.api.ApiModule_ProvideBookingServiceFactory;
import ee.valmero.api.ApiModule_ProvideBusinessServiceFactory;
import ee.valmero.api.ApiModule_ProvideChatServiceFactory;
import ee.valmero.api.ApiModule_ProvideConciergeServiceFactory;
import ee.valmero.api.ApiModule_ProvideConfigProviderFactory;
import ee.valmero.api.ApiModule_ProvideDigitalResourceServiceFactory;
import ee.valmero.api.ApiModule_ProvideEndpointFactory;
import ee.valmero.api.ApiModule_ProvideGenericServiceFactory;
import ee.valmero.api.ApiModule_ProvideInsuranceServiceFactory;
import ee.valmero.api.ApiModule_ProvideLanguageServiceFactory;
import ee.valmero.api.ApiModule_ProvideMedicationServiceFactory;
import ee.valmero.api.ApiModule_ProvideOkHttpClientFactory;
import ee.valmero.api.ApiModule_ProvidePostServiceFactory;
import ee.valmero.api.ApiModule_ProvideQuestionnaireServiceFactory;
import ee.valmero.api.ApiModule_ProvideRetrofitFactory;
import ee.valmero.api.ApiModule_ProvideSharedPreferencesFactory;
import ee.valmero.api.ApiModule_ProvideSignalServerEndpointFactory;
import ee.valmero.api.ApiModule_ProvideSignalingRetrofitFactory;
import ee.valmero.api.ApiModule_ProvideSignalingServiceFactory;
import ee.valmero.api.ApiModule_ProvideSymptomCheckerServiceFactory;
import ee.valmero.api.ApiModule_ProvideTagServiceFactory;
import ee.valmero.api.ApiModule_ProvideTherapyServiceFactory;
import ee.valmero.api.ApiModule_ProvideUserServiceFactory;
import ee.valmero.api.ApiModule_ProvideWordCloudServiceFactory;
import ee.valmero.api.Cookies;
import ee.valmero.api.Cookies_Factory;
import ee.valmero.api.EndpointPicasso;
import ee.valmero.api.service.AuthService;
import ee.valmero.api.service.BookingInstantRequestService;
import ee.valmero.api.service.BookingService;
import ee.valmero.api.service.BusinessService;
import ee.valmero.api.service.ChatService;
import ee.valmero.api.service.ConciergeService;
import ee.valmero.api.service.DigitalResourceService;
import ee.valmero.api.service.GenericService;
import ee.valmero.api.service.InsuranceService;
import ee.valmero.api.service.LanguageService;
import ee.valmero.api.service.MedicationService;
import ee.valmero.api.service.PostService;
import ee.valmero.api.service.QuestionnaireService;
import ee.valmero.api.service.SignalingService;
import ee.valmero.api.service.SymptomCheckerService;
import ee.valmero.api.service.TagService;
import ee.valmero.api.service.TherapyService;
import ee.valmero.api.service.UserService;
import ee.valmero.api.service.WordCloudService;
import ee.valmero.call.DocAppCallClient;
import ee.valmero.call.DocAppCallClient_MembersInjector;
import ee.valmero.config.ConfigProvider;
import ee.valmero.controller.AuthController;
import ee.valmero.controller.BookingController;
import ee.valmero.controller.BookingInstantRequestController;
import ee.valmero.controller.BusinessServiceController;
import ee.valmero.controller.ChatController;
import ee.valmero.controller.ConciergeServiceController;
import ee.valmero.controller.DigitalResourceController;
import ee.valmero.controller.GenericController;
import ee.valmero.controller.InsuranceController;
import ee.valmero.controller.LanguageController;
import ee.valmero.controller.MedicationController;
import ee.valmero.controller.MessageController;
import ee.valmero.controller.PostController;
import ee.valmero.controller.QuestionnaireController;
import ee.valmero.controller.SignalingController;
import ee.valmero.controller.SymptomCheckerController;
import ee.valmero.controller.TagController;
import ee.valmero.controller.TherapyController;
import ee.valmero.controller.UserController;
import ee.valmero.controller.WordCloudController;
import ee.valmero.notifications.FcmListenerService;
import ee.valmero.notifications.FcmListenerService_MembersInjector;
import ee.valmero.notifications.FcmManager;
import ee.valmero.notifications.FcmManager_Factory;
import ee.valmero.prefs.BooleanPreference;
import ee.valmero.prefs.StringPreference;
import ee.valmero.repository.MediaContentRepository;
import ee.valmero.services.UploadService;
import ee.valmero.services.UploadService_MembersInjector;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The only way in is builder(), since the constructor is private and the component implementation
 * is a private nested class.
 */
public final class DaggerAppComponent {
  private DaggerAppComponent() {}

  /**
   * Each call returns a fresh Builder with no modules set, so build() on it fails until
   * appModule(...) has been called.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters can be called in any order and any number of times, and the last value wins; only
   * appModule is required.
   */
  public static final class Builder {
    /**
     * Has no default, and build() refuses to run while this is null, because the application
     * provider at the root of the graph comes from this module.
     */
    private AppModule appModule;

    /**
     * Optional; build() fills in a new DataModule when none was set.
     */
    private DataModule dataModule;

    private ApiModule apiModule;

    private Builder() {}

    /**
     * Checks and defaults the modules, then creates the component. All provider wiring happens
     * inside the AppComponentImpl constructor, but no provided object is built yet.
     */
    public AppComponent build() {
      // Throws an IllegalStateException when appModule(...) was never called, before any default
      // module is created.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // The default is stored back into the builder, so a second build() on the same Builder
      // reuses this DataModule instance instead of creating another. The two components still keep
      // separate caches, because each has its own DoubleCheck wrappers.
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      // The implementation reads the modules straight from the builder fields while it
      // initializes. A setter called after build() doesn't reach the built component, because each
      // factory has already captured its module.
      return new AppComponentImpl(this);
    }

    /**
     * Rejects null with a NullPointerException at the call site, so a missing AppModule is
     * reported here or by build(), never later from inside a factory.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Same null rule as appModule; passing a module replaces the default that build() would
     * otherwise create.
     */
    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    /**
     * Same null rule as appModule; passing a module replaces the default ApiModule that build()
     * would otherwise create.
     */
    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }

  /**
   * Holds one provider field per binding and fills them all in the constructor. Every field holds
   * a DoubleCheck-wrapped provider, so within one component each binding is a single shared
   * instance; for example, every feature service below is created from the same Retrofit object.
   */
  private static final class AppComponentImpl implements AppComponent {
    /**
     * Built from SharedPreferences and shared by ApiHeaders, the full OkHttpClient, the
     * AuthController and ApplicationEntryPoint, so all of them hold one Cookies instance.
     */
    Provider<Cookies> cookiesProvider;

    Provider<SharedPreferences> provideSharedPreferencesProvider;

    /**
     * Supplies the ApplicationEntryPoint object from AppModule. It sits at the root of the graph:
     * SharedPreferences, the full client and most controller factories take it.
     */
    Provider<ApplicationEntryPoint> provideApplicationProvider;

    Provider<ApiHeaders> apiHeadersProvider;

    /**
     * Client built with only ApiHeaders. The signaling Retrofit and Picasso use it, while the main
     * Retrofit uses provideOkHttpClientProvider.
     */
    Provider<OkHttpClient> provideBasicOkHttpClientProvider;

    Provider<SignalingController> provideSignalingControllerProvider;

    Provider<SignalingService> provideSignalingServiceProvider;

    /**
     * A second Retrofit, bound to the signal server endpoint instead of the main endpoint; it
     * backs only SignalingService.
     */
    Provider<Retrofit> provideSignalingRetrofitProvider;

    /**
     * Derived from ConfigProvider and cached, so the string is read once per component.
     * DocAppCallClient receives this same value.
     */
    Provider<String> provideSignalServerEndpointProvider;

    Provider<ConfigProvider> provideConfigProvider;

    Provider<StringPreference> provideAppRegionProvider;

    /**
     * Main API endpoint string, also cached after its first read. Both the main Retrofit and
     * EndpointPicasso take it.
     */
    Provider<String> provideEndpointProvider;

    Provider<AuthController> provideAuthControllerProvider;

    Provider<AuthService> provideAuthServiceProvider;

    /**
     * Main Retrofit. It is assigned inside the AuthController statement in initialize and then
     * reused by every other feature service factory.
     */
    Provider<Retrofit> provideRetrofitProvider;

    /**
     * Full client, built from ApiHeaders, the application and Cookies.
     */
    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<GenericController> provideGenericControllerProvider;

    Provider<GenericService> provideGenericServiceProvider;

    Provider<BookingController> provideBookingControllerProvider;

    Provider<BookingService> provideBookingServiceProvider;

    Provider<TagController> provideTagControllerProvider;

    Provider<TagService> provideTagServiceProvider;

    Provider<TherapyController> provideTherapyControllerProvider;

    Provider<TherapyService> provideTherapyServiceProvider;

    Provider<InsuranceService> provideInsuranceServiceProvider;

    /**
     * One Bus shared by the insurance, post, chat and message controllers, UploadService and
     * ApplicationEntryPoint.
     */
    Provider<Bus> provideEventBusProvider;

    Provider<InsuranceController> provideInsuranceControllerProvider;

    Provider<LanguageController> provideLanguageControllerProvider;

    Provider<LanguageService> provideLanguageServiceProvider;

    Provider<SymptomCheckerController> provideSymptomCheckerControllerProvider;

    Provider<SymptomCheckerService> provideSymptomCheckerServiceProvider;

    Provider<DigitalResourceController> provideDigitalResourceControllerProvider;

    Provider<DigitalResourceService> provideDigitalResourceServiceProvider;

    Provider<MedicationController> provideMedicationControllerProvider;

    Provider<MedicationService> provideMedicationServiceProvider;

    Provider<WordCloudController> provideWordCloudControllerProvider;

    Provider<WordCloudService> provideWordCloudServiceProvider;

    Provider<QuestionnaireController> provideQuestionnaireControllerProvider;

    Provider<QuestionnaireService> provideQuestionnaireServiceProvider;

    Provider<BusinessServiceController> provideBusinessServiceControllerProvider;

    Provider<BusinessService> provideBusinessServiceProvider;

    Provider<ConciergeServiceController> provideConciergeServiceControllerProvider;

    Provider<ConciergeService> provideConciergeServiceProvider;

    Provider<UserController> provideUserControllerProvider;

    Provider<UserService> provideUserServiceProvider;

    /**
     * Preference read from SharedPreferences; UserController and ApplicationEntryPoint share the
     * same object.
     */
    Provider<StringPreference> provideFcmRegistrationIdProvider;

    Provider<PostController> providePostControllerProvider;

    Provider<PostService> providePostServiceProvider;

    Provider<ChatService> provideChatServiceProvider;

    Provider<BookingInstantRequestController>
        provideBookingInstantRequestControllerProvider;

    Provider<BookingInstantRequestService> provideBookingInstantRequestServiceProvider;

    Provider<ChatController> provideChatControllerProvider;

    Provider<MessageController> provideMessageControllerProvider;

    Provider<MediaContentRepository> mediaContentRepositoryProvider;

    Provider<Picasso> providePicassoProvider;

    Provider<EndpointPicasso> providePicassoWithFixedEndpointProvider;

    Provider<StringPreference> provideAppLocaleProvider;

    Provider<StringPreference> provideRawSessionProvider;

    Provider<StringPreference> provideRawMyMentalProfileProvider;

    Provider<BooleanPreference> provideAppRegionSelectEnabledProvider;

    Provider<BooleanPreference> provideServicesEasterEggEnabledProvider;

    Provider<StringPreference> provideRawViewStateProvider;

    /**
     * DocAppCallClient is its only consumer.
     */
    Provider<StringPreference> provideCallLastEndReasonCodeProvider;

    /**
     * Built from the signaling controller and the application; only FcmListenerService receives
     * it.
     */
    Provider<FcmManager> fcmManagerProvider;

    private final AppComponentImpl appComponentImpl = this;

    /**
     * The three steps must run in this order. initialize2 passes provideRetrofitProvider,
     * provideApplicationProvider, provideEventBusProvider and provideInsuranceServiceProvider, all
     * assigned in initialize. initialize3 uses the chat and booking instant request services from
     * initialize2 and the signaling controller from initialize. Out of order, a factory would be
     * handed a null field instead of a provider.
     */
    AppComponentImpl(Builder builder) {
      initialize(builder);
      initialize2(builder);
      initialize3(builder);
    }

    /**
     * Builds the network core first: preferences and Cookies, configuration and endpoints, both
     * HTTP clients and both Retrofit instances, then the first group of controllers. Several
     * fields are assigned inside the argument of another assignment. That nesting also fixes the
     * order, since each inner field must be set before the later statements that reuse it.
     */
    private void initialize(final Builder builder) {

      // Assigns three fields in one statement, innermost first: the application provider, then
      // SharedPreferences built from it, then Cookies built from the preferences.
      // provideSharedPreferencesProvider must be set here, because the region preference in the
      // next statement reads it.
      this.cookiesProvider =
          DoubleCheck.provider(
              Cookies_Factory.create(
                  provideSharedPreferencesProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideSharedPreferencesFactory.create(
                              builder.apiModule,
                              provideApplicationProvider =
                                  DoubleCheck.provider(
                                      AppModule_ProvideApplicationFactory.create(
                                          builder.appModule))))));

      // Runs from SharedPreferences to the region preference, then to ConfigProvider, then to the
      // signal endpoint string. provideConfigProvider is set here so the main endpoint further
      // down shares this same ConfigProvider instance.
      this.provideSignalServerEndpointProvider =
          DoubleCheck.provider(
              ApiModule_ProvideSignalServerEndpointFactory.create(
                  builder.apiModule,
                  provideConfigProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideConfigProviderFactory.create(
                              builder.apiModule,
                              provideAppRegionProvider =
                                  DoubleCheck.provider(
                                      ApiModule_ProvideAppRegionFactory.create(
                                          builder.apiModule, provideSharedPreferencesProvider))))));

      // Headers depend only on Cookies, and both OkHttpClient providers below take this same
      // ApiHeaders.
      this.apiHeadersProvider = DoubleCheck.provider(ApiHeaders_Factory.create(cookiesProvider));

      this.provideBasicOkHttpClientProvider =
          DoubleCheck.provider(
              ApiModule_ProvideBasicOkHttpClientFactory.create(
                  builder.apiModule, apiHeadersProvider));

      // Signaling path: the signal endpoint and the basic client give a dedicated Retrofit, which
      // gives SignalingService, which gives the controller. This statement needs both the endpoint
      // and the basic client, so it must follow their assignments.
      this.provideSignalingControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideSignalingControllerFactory.create(
                  builder.dataModule,
                  provideSignalingServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideSignalingServiceFactory.create(
                              builder.apiModule,
                              provideSignalingRetrofitProvider =
                                  DoubleCheck.provider(
                                      ApiModule_ProvideSignalingRetrofitFactory.create(
                                          builder.apiModule,
                                          provideSignalServerEndpointProvider,
                                          provideBasicOkHttpClientProvider))))));

      // Main endpoint, derived from the same cached ConfigProvider as the signal endpoint. Because
      // it is cached as a String, it stays fixed for the life of this component once it has been
      // read.
      this.provideEndpointProvider =
          DoubleCheck.provider(
              ApiModule_ProvideEndpointFactory.create(builder.apiModule, provideConfigProvider));

      // Unlike the basic client, this one also takes the application and Cookies directly.
      this.provideOkHttpClientProvider =
          DoubleCheck.provider(
              ApiModule_ProvideOkHttpClientFactory.create(
                  builder.apiModule, apiHeadersProvider, provideApplicationProvider, cookiesProvider));

      // provideRetrofitProvider is first assigned here, nested in the AuthService argument, so
      // this statement must stay ahead of every service factory that reads it. A first get() on
      // this provider builds the Retrofit from the endpoint chain (ConfigProvider, region
      // preference, SharedPreferences, application) and the full client (ApiHeaders, Cookies),
      // then AuthService, then the controller. A later first get() on the generic controller
      // builds only GenericService and its controller, reusing that Retrofit.
      this.provideAuthControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideAuthControllerFactory.create(
                  builder.dataModule,
                  provideAuthServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideAuthServiceFactory.create(
                              builder.apiModule,
                              provideRetrofitProvider =
                                  DoubleCheck.provider(
                                      ApiModule_ProvideRetrofitFactory.create(
                                          builder.apiModule,
                                          provideEndpointProvider,
                                          provideOkHttpClientProvider)))),
                  cookiesProvider,
                  provideApplicationProvider));

      // The feature controllers that follow share one pattern. The service is built from the
      // shared Retrofit and stored in its own field, and the controller takes that service plus
      // the application.
      this.provideGenericControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideGenericControllerFactory.create(
                  builder.dataModule,
                  provideGenericServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideGenericServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideBookingControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideBookingControllerFactory.create(
                  builder.dataModule,
                  provideBookingServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideBookingServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideTagControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideTagControllerFactory.create(
                  builder.dataModule,
                  provideTagServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideTagServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideTherapyControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideTherapyControllerFactory.create(
                  builder.dataModule,
                  provideTherapyServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideTherapyServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      // Kept as a standalone field rather than nested in a controller statement, because both the
      // insurance controller and UserController receive this same InsuranceService.
      this.provideInsuranceServiceProvider =
          DoubleCheck.provider(
              ApiModule_ProvideInsuranceServiceFactory.create(
                  builder.apiModule, provideRetrofitProvider));

      // The Bus needs nothing but DataModule.
      this.provideEventBusProvider =
          DoubleCheck.provider(DataModule_ProvideEventBusFactory.create(builder.dataModule));

      // Takes the Bus as well as the service, so it must follow the event bus assignment.
      this.provideInsuranceControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideInsuranceControllerFactory.create(
                  builder.dataModule,
                  provideInsuranceServiceProvider,
                  provideEventBusProvider,
                  provideApplicationProvider));
    }

    /**
     * Second batch of controllers. Everything here reads providers assigned in initialize, chiefly
     * the main Retrofit and the application.
     */
    private void initialize2(final Builder builder) {

      this.provideLanguageControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideLanguageControllerFactory.create(
                  builder.dataModule,
                  provideLanguageServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideLanguageServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideSymptomCheckerControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideSymptomCheckerControllerFactory.create(
                  builder.dataModule,
                  provideSymptomCheckerServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideSymptomCheckerServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideDigitalResourceControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideDigitalResourceControllerFactory.create(
                  builder.dataModule,
                  provideDigitalResourceServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideDigitalResourceServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideMedicationControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideMedicationControllerFactory.create(
                  builder.dataModule,
                  provideMedicationServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideMedicationServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideWordCloudControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideWordCloudControllerFactory.create(
                  builder.dataModule,
                  provideWordCloudServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideWordCloudServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideQuestionnaireControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideQuestionnaireControllerFactory.create(
                  builder.dataModule,
                  provideQuestionnaireServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideQuestionnaireServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideBusinessServiceControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideBusinessServiceControllerFactory.create(
                  builder.dataModule,
                  provideBusinessServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideBusinessServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      this.provideConciergeServiceControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideConciergeServiceControllerFactory.create(
                  builder.dataModule,
                  provideConciergeServiceProvider =
                      DoubleCheck.provider(
                          ApiModule_ProvideConciergeServiceFactory.create(
                              builder.apiModule, provideRetrofitProvider)),
                  provideApplicationProvider));

      // UserService gets its own field because the user controller factory takes several providers
      // side by side instead of one nested service.
      this.provideUserServiceProvider =
          DoubleCheck.provider(
              ApiModule_ProvideUserServiceFactory.create(builder.apiModule, provideRetrofitProvider));

      // Built from SharedPreferences and assigned before the user controller, which consumes it.
      this.provideFcmRegistrationIdProvider =
          DoubleCheck.provider(
              DataModule_ProvideFcmRegistrationIdFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      // The argument order differs from the other controller factories: application first, then
      // the user service, the insurance service and the registration id preference.
      this.provideUserControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideUserControllerFactory.create(
                  builder.dataModule,
                  provideApplicationProvider,
                  provideUserServiceProvider,
                  provideInsuranceServiceProvider,
                  provideFcmRegistrationIdProvider));

      // The post and chat services are created before the post controller, which takes both. The
      // chat service is reused later by the chat and message controllers in initialize3.
      this.providePostServiceProvider =
          DoubleCheck.provider(
              ApiModule_ProvidePostServiceFactory.create(builder.apiModule, provideRetrofitProvider));

      this.provideChatServiceProvider =
          DoubleCheck.provider(
              ApiModule_ProvideChatServiceFactory.create(builder.apiModule, provideRetrofitProvider));

      this.providePostControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvidePostControllerFactory.create(
                  builder.dataModule,
                  providePostServiceProvider,
                  provideChatServiceProvider,
                  provideEventBusProvider,
                  provideApplicationProvider));

      // Only the service is created here; its controller is built at the start of initialize3 from
      // this field.
      this.provideBookingInstantRequestServiceProvider =
          DoubleCheck.provider(
              ApiModule_ProvideBookingInstantRequestServiceFactory.create(
                  builder.apiModule, provideRetrofitProvider));
    }

    /**
     * Final batch: the remaining controllers, image loading, the preference bindings and the Fcm
     * manager.
     */
    private void initialize3(final Builder builder) {

      this.provideBookingInstantRequestControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideBookingInstantRequestControllerFactory.create(
                  builder.dataModule,
                  provideBookingInstantRequestServiceProvider,
                  provideApplicationProvider));

      // The chat and message controllers receive the same ChatService, Bus and application, each
      // through its own factory.
      this.provideChatControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideChatControllerFactory.create(
                  builder.dataModule,
                  provideChatServiceProvider,
                  provideEventBusProvider,
                  provideApplicationProvider));

      this.provideMessageControllerProvider =
          DoubleCheck.provider(
              DataModule_ProvideMessageControllerFactory.create(
                  builder.dataModule,
                  provideChatServiceProvider,
                  provideEventBusProvider,
                  provideApplicationProvider));

      // Takes nothing but DataModule.
      this.mediaContentRepositoryProvider =
          DoubleCheck.provider(
              DataModule_MediaContentRepositoryFactory.create(builder.dataModule));

      // Built on the basic client from initialize rather than the full client that the main
      // Retrofit uses.
      this.providePicassoProvider =
          DoubleCheck.provider(
              DataModule_ProvidePicassoFactory.create(
                  builder.dataModule, provideApplicationProvider, provideBasicOkHttpClientProvider));

      // Wraps the cached Picasso together with the main endpoint, so both Picasso members injected
      // later share one Picasso instance.
      this.providePicassoWithFixedEndpointProvider =
          DoubleCheck.provider(
              DataModule_ProvidePicassoWithFixedEndpointFactory.create(
                  builder.dataModule, providePicassoProvider, provideEndpointProvider));

      // This binding and the next six each wrap one SharedPreferences-backed preference. Each is
      // cached, so every consumer shares one preference object per binding.
      this.provideAppLocaleProvider =
          DoubleCheck.provider(
              DataModule_ProvideAppLocaleFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      this.provideRawSessionProvider =
          DoubleCheck.provider(
              DataModule_ProvideRawSessionFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      this.provideRawMyMentalProfileProvider =
          DoubleCheck.provider(
              DataModule_ProvideRawMyMentalProfileFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      this.provideAppRegionSelectEnabledProvider =
          DoubleCheck.provider(
              DataModule_ProvideAppRegionSelectEnabledFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      this.provideServicesEasterEggEnabledProvider =
          DoubleCheck.provider(
              DataModule_ProvideServicesEasterEggEnabledFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      this.provideRawViewStateProvider =
          DoubleCheck.provider(
              DataModule_ProvideRawViewStateFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      this.provideCallLastEndReasonCodeProvider =
          DoubleCheck.provider(
              DataModule_ProvideCallLastEndReasonCodeFactory.create(
                  builder.dataModule, provideSharedPreferencesProvider));

      // Needs provideSignalingControllerProvider from initialize, so its first get() can also
      // build the signaling Retrofit and the signal endpoint.
      this.fcmManagerProvider =
          DoubleCheck.provider(
              FcmManager_Factory.create(
                  provideSignalingControllerProvider, provideApplicationProvider));
    }

    /**
     * Each inject overload hands off to a private helper that sets the target's members; the
     * helper returns the instance, but the value is dropped here.
     */
    @Override
    public void inject(ApplicationEntryPoint applicationEntryPoint) {
      injectApplicationEntryPoint(applicationEntryPoint);
    }

    @Override
    public void inject(DocAppCallClient docAppCallClient) {
      injectDocAppCallClient(docAppCallClient);
    }

    @Override
    public void inject(FcmListenerService fcmListenerService) {
      injectFcmListenerService(fcmListenerService);
    }

    @Override
    public void inject(UploadService uploadService) {
      injectUploadService(uploadService);
    }

    /**
     * Every get() here either returns a cached object or builds it on first use. So injecting
     * twice gives the same objects both times, and the order of these calls affects only which
     * object is built first.
     */
    private ApplicationEntryPoint injectApplicationEntryPoint(ApplicationEntryPoint instance) {
      // The first get() on Cookies also builds SharedPreferences and the application object, which
      // later calls then reuse.
      ApplicationEntryPoint_MembersInjector.injectCookies(instance, cookiesProvider.get());
      ApplicationEntryPoint_MembersInjector.injectSignalingController(
          instance, provideSignalingControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectAuthController(
          instance, provideAuthControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectGenericController(
          instance, provideGenericControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectBookingController(
          instance, provideBookingControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectTagController(
          instance, provideTagControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectTherapyController(
          instance, provideTherapyControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectInsuranceController(
          instance, provideInsuranceControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectLanguageController(
          instance, provideLanguageControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectSymptomCheckerController(
          instance, provideSymptomCheckerControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectDigitalResourceController(
          instance, provideDigitalResourceControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectMedicationController(
          instance, provideMedicationControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectWordCloudController(
          instance, provideWordCloudControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectQuestionnaireController(
          instance, provideQuestionnaireControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectBusinessServiceController(
          instance, provideBusinessServiceControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectConciergeServiceController(
          instance, provideConciergeServiceControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectUserController(
          instance, provideUserControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectPostController(
          instance, providePostControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectBookingInstantRequestController(
          instance, provideBookingInstantRequestControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectChatController(
          instance, provideChatControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectMessageController(
          instance, provideMessageControllerProvider.get());
      ApplicationEntryPoint_MembersInjector.injectMediaContentRepository(
          instance, mediaContentRepositoryProvider.get());
      // Two Picasso members: the plain one, and an EndpointPicasso that wraps the same cached
      // Picasso.
      ApplicationEntryPoint_MembersInjector.injectPicasso(instance, providePicassoProvider.get());
      ApplicationEntryPoint_MembersInjector.injectEndpointPicasso(
          instance, providePicassoWithFixedEndpointProvider.get());
      // The same ConfigProvider instance that produced both endpoint strings.
      ApplicationEntryPoint_MembersInjector.injectConfigProvider(
          instance, provideConfigProvider.get());
      ApplicationEntryPoint_MembersInjector.injectAppLocale(instance, provideAppLocaleProvider.get());
      // The region preference injected here is the one that ConfigProvider was built from.
      ApplicationEntryPoint_MembersInjector.injectAppRegion(instance, provideAppRegionProvider.get());
      ApplicationEntryPoint_MembersInjector.injectRawSession(instance, provideRawSessionProvider.get());
      ApplicationEntryPoint_MembersInjector.injectRawMyMentalProfile(
          instance, provideRawMyMentalProfileProvider.get());
      ApplicationEntryPoint_MembersInjector.injectEventBus(instance, provideEventBusProvider.get());
      ApplicationEntryPoint_MembersInjector.injectAppRegionSelectEnabled(
          instance, provideAppRegionSelectEnabledProvider.get());
      ApplicationEntryPoint_MembersInjector.injectServicesEasterEggEnabled(
          instance, provideServicesEasterEggEnabledProvider.get());
      ApplicationEntryPoint_MembersInjector.injectRawViewState(
          instance, provideRawViewStateProvider.get());
      // The same preference object that UserController holds.
      ApplicationEntryPoint_MembersInjector.injectFcmRegistrationId(
          instance, provideFcmRegistrationIdProvider.get());
      return instance;
    }

    /**
     * Sets only call-related values: the last end reason preference, and the signal endpoint,
     * which is the same string the signaling Retrofit was built with.
     */
    private DocAppCallClient injectDocAppCallClient(DocAppCallClient instance) {
      DocAppCallClient_MembersInjector.injectReasonCode(
          instance, provideCallLastEndReasonCodeProvider.get());
      DocAppCallClient_MembersInjector.injectSignalApiEndpoint(
          instance, provideSignalServerEndpointProvider.get());
      return instance;
    }

    /**
     * The manager is cached, so repeated service instances share one manager and, through it, one
     * signaling controller.
     */
    private FcmListenerService injectFcmListenerService(FcmListenerService instance) {
      FcmListenerService_MembersInjector.injectFcmManager(instance, fcmManagerProvider.get());
      return instance;
    }

    /**
     * Receives the same PostController, AuthController and Bus that ApplicationEntryPoint gets
     * from this component.
     */
    private UploadService injectUploadService(UploadService instance) {
      UploadService_MembersInjector.injectPostController(instance, providePostControllerProvider.get());
      UploadService_MembersInjector.injectAuthController(instance, provideAuthControllerProvider.get());
      // The application object here comes from provideApplicationProvider, the same one passed to
      // the controller factories.
      UploadService_MembersInjector.injectApp(instance, provideApplicationProvider.get());
      UploadService_MembersInjector.injectEventBus(instance, provideEventBusProvider.get());
      return instance;
    }
  }
}
