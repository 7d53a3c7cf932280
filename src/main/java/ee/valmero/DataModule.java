/*
 * Dagger module that supplies the app's shared long-lived objects: a Picasso image loader and an
 * endpoint-bound wrapper over it, typed wrappers around single SharedPreferences keys, one
 * controller per API service, an Otto event bus and a media content repository. Every provider
 * here is @Singleton, so a component builds each object once, on first request, and hands that
 * same instance to every later injection. That is how the controllers taking a Bus end up sharing
 * one bus, and how wrappers with the same qualifier end up as one object. Services, the
 * OkHttpClient, the @Named("data") endpoint and SharedPreferences are not built here and must be
 * bound elsewhere in the graph.
 */
package ee.valmero;

import android.content.SharedPreferences;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.Provides;

import ee.valmero.api.ApiModule;
import ee.valmero.api.Cookies;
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
import ee.valmero.prefs.BooleanPreference;
import ee.valmero.prefs.IntegerPreference;
import ee.valmero.prefs.StringPreference;
import ee.valmero.prefs.qualifiers.AppLocale;
import ee.valmero.prefs.qualifiers.AppRegionSelectEnabled;
import ee.valmero.prefs.qualifiers.CallLastEndReasonCode;
import ee.valmero.prefs.qualifiers.FcmRegistrationId;
import ee.valmero.prefs.qualifiers.NotificationId;
import ee.valmero.prefs.qualifiers.RawMyMentalProfile;
import ee.valmero.prefs.qualifiers.RawSession;
import ee.valmero.prefs.qualifiers.RawViewState;
import ee.valmero.prefs.qualifiers.RegisteredAppVersion;
import ee.valmero.prefs.qualifiers.ServicesEasterEggEnabled;
import ee.valmero.repository.MediaContentRepository;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * Including ApiModule means any component that installs this module also gets ApiModule's bindings
 * without listing it itself.
 */
@dagger.Module(includes = ApiModule.class)
class DataModule {
    /**
     * Log tag for the image-load failure listener in providePicasso.
     */
    private static final String TAG = "DataModule";

    /**
     * Passes the injected OkHttpClient to OkHttp3Downloader, so image requests use that same
     * client rather than a separate one, and sizes the in-memory LruCache from the app context.
     * The listener only logs the failing URI and hands the exception to Log.e so its stack trace
     * is printed; nothing here retries the load.
     */
    @Provides
    @Singleton
    Picasso providePicasso(ApplicationEntryPoint app, OkHttpClient client) {
        return new Picasso.Builder(app)
                .memoryCache(new LruCache(app))
                .downloader(new OkHttp3Downloader(client))
                .listener((picasso, uri, e) ->
                        Log.e(TAG, String.format("Failed to load image: %s", uri.toString()), e))
                .build();
    }

    @Provides
    @Singleton
    EndpointPicasso providePicassoWithFixedEndpoint(Picasso picasso, @Named("data") String endpoint) {
        return new EndpointPicasso(picasso, endpoint);
    }

    /**
     * Several providers here return StringPreference, and only the qualifier annotation tells them
     * apart. An injection point must carry the same qualifier, because no unqualified
     * StringPreference is bound in this module. The third argument is the default value given to
     * the wrapper for this key.
     */
    @Provides @FcmRegistrationId @Singleton
    StringPreference provideFcmRegistrationId(SharedPreferences preferences) {
        return new StringPreference(preferences, "fcm_registration_id", "");
    }

    @Provides @CallLastEndReasonCode @Singleton
    StringPreference provideCallLastEndReasonCode(SharedPreferences preferences) {
        return new StringPreference(preferences, "call_last_end_reason_code", "");
    }

    /**
     * Unlike the other string preferences, this one is given a non-empty default, "et_EE", rather
     * than "".
     */
    @Provides @AppLocale @Singleton
    StringPreference provideAppLocale(SharedPreferences preferences) {
        return new StringPreference(preferences, "app_locale", "et_EE");
    }

    /**
     * Both boolean flags in this module are given false as their default, each under its own key
     * in the same SharedPreferences.
     */
    @Provides @AppRegionSelectEnabled @Singleton
    BooleanPreference provideAppRegionSelectEnabled(SharedPreferences preferences) {
        return new BooleanPreference(preferences, "app_region_select_enabled", false);
    }

    @Provides @ServicesEasterEggEnabled @Singleton
    BooleanPreference provideServicesEasterEggEnabled(SharedPreferences preferences) {
        return new BooleanPreference(preferences, "services_easter_egg_enabled", false);
    }

    /**
     * The session, mental-profile and view-state preferences are plain strings, and no provider in
     * this module consumes them.
     */
    @Provides @RawSession @Singleton
    StringPreference provideRawSession(SharedPreferences preferences) {
        return new StringPreference(preferences, "raw_session", "");
    }

    @Provides @RawMyMentalProfile @Singleton
    StringPreference provideRawMyMentalProfile(SharedPreferences preferences) {
        return new StringPreference(preferences, "raw_my_mental_profile", "");
    }

    @Provides
    @RawViewState
    @Singleton
    StringPreference provideRawViewState(SharedPreferences preferences) {
        return new StringPreference(preferences, "raw_view_state", "");
    }

    @Provides @Singleton
    SignalingController provideSignalingController(SignalingService signalingService) {
        return new SignalingController(signalingService);
    }

    @Provides @Singleton
    GenericController provideGenericController(GenericService genericService,
                                               ApplicationEntryPoint app) {
        return new GenericController(genericService, app);
    }

    /**
     * The only controller here that receives the Cookies binding, alongside its service and the
     * app.
     */
    @Provides @Singleton
    AuthController provideAuthController(AuthService authService,
                                         ee.valmero.api.Cookies cookies,
                                         ApplicationEntryPoint app) {
        return new AuthController(authService, cookies, app);
    }

    @Provides @Singleton
    UserController provideUserController(ApplicationEntryPoint app,
                                         UserService userService,
                                         InsuranceService insuranceService,
                                         @FcmRegistrationId StringPreference fcmRegistrationId) {
        return new UserController(app, userService, insuranceService, fcmRegistrationId);
    }

    @Provides @Singleton
    BookingController provideBookingController(BookingService bookingService,
                                               ApplicationEntryPoint app) {
        return new BookingController(bookingService, app);
    }

    @Provides @Singleton
    TagController provideTagController(TagService tagService,
                                       ApplicationEntryPoint app) {
        return new TagController(tagService, app);
    }

    @Provides @Singleton
    TherapyController provideTherapyController(TherapyService therapyService,
                                               ApplicationEntryPoint app) {
        return new TherapyController(therapyService, app);
    }

    @Provides @Singleton
    SymptomCheckerController provideSymptomCheckerController(SymptomCheckerService symptomCheckerService,
                                               ApplicationEntryPoint app) {
        return new SymptomCheckerController(symptomCheckerService, app);
    }

    /**
     * One of four controllers given the shared Bus; the others are PostController, ChatController
     * and MessageController.
     */
    @Provides @Singleton
    InsuranceController provideInsuranceController(InsuranceService insuranceService,
                                                   Bus eventBus, ApplicationEntryPoint app) {
        return new InsuranceController(insuranceService, eventBus, app);
    }

    @Provides @Singleton
    LanguageController provideLanguageController(LanguageService genericService,
                                               ApplicationEntryPoint app) {
        return new LanguageController(genericService, app);
    }

    @Provides @Singleton
    BusinessServiceController provideBusinessServiceController(BusinessService businessService,
                                                               ApplicationEntryPoint app) {
        return new BusinessServiceController(businessService, app);
    }

    @Provides @Singleton
    ConciergeServiceController provideConciergeServiceController(ConciergeService conciergeService,
                                                                 ApplicationEntryPoint app) {
        return new ConciergeServiceController(conciergeService, app);
    }

    @Provides @Singleton
    MedicationController provideMedicationController(MedicationService medicationService,
                                                      ApplicationEntryPoint app) {
        return new MedicationController(medicationService, app);
    }

    @Provides @Singleton
    DigitalResourceController provideDigitalResourceController(DigitalResourceService digitalResourceService,
                                                               ApplicationEntryPoint app) {
        return new DigitalResourceController(digitalResourceService, app);
    }

    @Provides @Singleton
    WordCloudController provideWordCloudController(WordCloudService wordCloudService,
                                                   ApplicationEntryPoint app) {
        return new WordCloudController(wordCloudService, app);
    }

    @Provides @Singleton
    QuestionnaireController provideQuestionnaireController(QuestionnaireService questionnaireService,
                                                           ApplicationEntryPoint app) {
        return new QuestionnaireController(questionnaireService, app);
    }

    /**
     * Takes ChatService as well as PostService, together with the shared Bus.
     */
    @Provides @Singleton
    PostController providePostController(PostService postService,
                                         ChatService chatService, Bus eventBus,
                                         ApplicationEntryPoint app) {
        return new PostController(postService, chatService, eventBus, app);
    }

    @Provides @Singleton
    BookingInstantRequestController provideBookingInstantRequestController(BookingInstantRequestService bookingInstantRequestService,
                                                                           ApplicationEntryPoint app) {
        return new BookingInstantRequestController(bookingInstantRequestService, app);
    }

    /**
     * ChatController and MessageController are built from the same kinds of input but are separate
     * singletons. They receive the same Bus instance, so anything either one posts on it reaches
     * subscribers registered on that bus.
     */
    @Provides @Singleton
    ChatController provideChatController(ChatService chatService,
                                         Bus eventBus, ApplicationEntryPoint app) {
        return new ChatController(chatService, eventBus, app);
    }

    @Provides @Singleton
    MessageController provideMessageController(ChatService chatService,
                                               Bus eventBus, ApplicationEntryPoint app) {
        return new MessageController(chatService, eventBus, app);
    }

    /**
     * Given 0 as its default under "notification_id".
     */
    @Provides @NotificationId @Singleton
    IntegerPreference provideNotificationId(SharedPreferences preferences) {
        return new IntegerPreference(preferences, "notification_id", 0);
    }

    /**
     * Unlike the other keys, this one is camelCase, "appVersion"; renaming it would orphan values
     * already stored under the old key. The default Integer.MIN_VALUE is the smallest int, so it
     * compares below every real version number.
     */
    @Provides @RegisteredAppVersion @Singleton
    IntegerPreference provideRegisteredAppVersion(SharedPreferences preferences) {
        return new IntegerPreference(preferences, "appVersion", Integer.MIN_VALUE);
    }

    @Provides @Singleton
    Bus provideEventBus() { return new Bus(); }

    /**
     * Needs no dependencies; there is one repository per component, shared by all injection
     * points.
     */
    @Provides @Singleton
    MediaContentRepository mediaContentRepository() { return new MediaContentRepository(); }
}
