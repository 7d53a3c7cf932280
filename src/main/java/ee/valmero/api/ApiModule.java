/*
 * Dagger module that wires the app's HTTP stack. It reads the app region from private shared
 * preferences, builds a ConfigProvider from it, and reads two base URLs from that provider. One
 * helper builds two OkHttpClients: a plain one with only ApiHeaders, and a session-based one that
 * also adds RestErrorInterceptor. The data Retrofit pairs the data URL with the session-based
 * client, and the signal Retrofit pairs the signal URL with the plain client. Every service
 * interface is created from the data Retrofit except SignalingService, which uses the signal one,
 * and every provided object is a singleton.
 */
package ee.valmero.api;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Provides;

import ee.valmero.ApplicationEntryPoint;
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
import ee.valmero.config.ConfigProvider;
import ee.valmero.prefs.StringPreference;
import ee.valmero.prefs.qualifiers.AppRegion;
import ee.valmero.utils.JsonUtils;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

@dagger.Module
public class ApiModule {

    public static final String SIGNAL = "signal";
    public static final String DATA = "data";
    /**
     * Name of the shared preferences file opened in provideSharedPreferences.
     */
    public static final String PREFS_NAME = "valmero";
    /**
     * Kept private, so only this module's bindings refer to the session-based client by name.
     */
    private static final String SESSION_BASED = "sessionBased";

    /**
     * Shared builder for both clients. OkHttp runs application interceptors in the order they are
     * added, so ApiHeaders sees each request before RestErrorInterceptor does. A null argument
     * skips its interceptor, and the basic client passes null for both the entry point and the
     * cookies.
     */
    private static OkHttpClient createOkHttpClient(final ApiHeaders apiHeaders,
                                                   final ApplicationEntryPoint applicationEntryPoint,
                                                   final Cookies cookies) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        // OkHttp may retry some failed connections itself, so callers do not see every connection
        // error.
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        // Also allows redirects that switch between HTTP and HTTPS.
        builder.followSslRedirects(true);
        if (apiHeaders != null) {
            builder.addInterceptor(apiHeaders);
        }
        // RestErrorInterceptor needs both the entry point and the cookies. If either is null, the
        // client is built without it.
        if (applicationEntryPoint != null && cookies != null) {
            builder.addInterceptor(new RestErrorInterceptor(applicationEntryPoint, cookies));
        }
        return builder.build();
    }

    /**
     * Shared by both Retrofit instances. The RxJava 3 adapter lets service methods return Rx
     * types, and the Jackson converter reuses JsonUtils.objectMapper for bodies. Retrofit's
     * baseUrl throws if the URL is malformed or its path does not end in a slash.
     */
    private static Retrofit buildBasicRetrofit(final String endpoint,
                                               final OkHttpClient client) {
        return new Retrofit.Builder()
            .baseUrl(endpoint)
            .client(client)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(JsonUtils.objectMapper))
            .build();
    }

    /**
     * 40 000 ms, that is 40 seconds, to set up a connection.
     */
    private static final int CONNECT_TIMEOUT = 40000;
    /**
     * 1 × 1000 × 60 × 60 = 3 600 000 ms, which is one hour for a write operation.
     */
    private static final int WRITE_TIMEOUT = 1 * 1000 * 60 * 60;
    /**
     * 4 × 1000 × 60 × 60 = 14 400 000 ms, which is four hours for a read operation.
     */
    private static final int READ_TIMEOUT = 4 * 1000 * 60 * 60;

    /**
     * Unqualified client with ApiHeaders only and no RestErrorInterceptor. The signal Retrofit
     * below receives this one.
     */
    @Provides
    @Singleton
    OkHttpClient provideBasicOkHttpClient(final ApiHeaders apiHeaders) {
        return createOkHttpClient(apiHeaders, null, null);
    }

    /**
     * Session-based client bound under the private sessionBased name. It is the one client with
     * RestErrorInterceptor, and the data Retrofit uses it.
     */
    @Provides
    @Named(SESSION_BASED)
    @Singleton
    OkHttpClient provideOkHttpClient(final ApiHeaders apiHeaders,
                                     final ApplicationEntryPoint applicationEntryPoint,
                                     final Cookies cookies) {
        return createOkHttpClient(apiHeaders, applicationEntryPoint, cookies);
    }

    /**
     * Opens the preferences file named by PREFS_NAME in private mode through the application entry
     * point.
     */
    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences(final ApplicationEntryPoint applicationEntryPoint) {
        return applicationEntryPoint.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Provides
    @AppRegion
    @Singleton
    StringPreference provideAppRegion(final SharedPreferences preferences) {
        // Backed by the app_region key of the preferences provided above, with "live" passed as
        // its third argument.
        return new StringPreference(preferences, "app_region", "live");
    }

    /**
     * Both endpoint strings below are read from this ConfigProvider, which is built on the region
     * preference.
     */
    @Provides
    @Singleton
    ConfigProvider provideConfigProvider(final @AppRegion StringPreference appRegion) {
        return new ConfigProvider(appRegion);
    }

    /**
     * As a singleton, the URL is read once per component, so a later region change does not reach
     * a Retrofit that is already built.
     */
    @Provides
    @Named(DATA)
    @Singleton
    String provideEndpoint(final ConfigProvider configProvider) {
        return configProvider.getPublicServerInfo().getRestUrl();
    }

    /**
     * Taken from the signal server info rather than the public server info.
     */
    @Provides
    @Named(SIGNAL)
    @Singleton
    String provideSignalServerEndpoint(final ConfigProvider configProvider) {
        return configProvider.getSignalServerInfo().getRestUrl();
    }

    /**
     * Default Retrofit that pairs the data URL with the session-based client. Every unqualified
     * Retrofit parameter below receives this one.
     */
    @Provides
    @Singleton
    Retrofit provideRetrofit(@Named(DATA) final String endpoint,
                             @Named(SESSION_BASED) final OkHttpClient client) {
        return buildBasicRetrofit(endpoint, client);
    }

    /**
     * Pairs the signal URL with the plain client, so signaling calls pass through ApiHeaders but
     * not through RestErrorInterceptor.
     */
    @Provides
    @Singleton
    @Named(SIGNAL)
    Retrofit provideSignalingRetrofit(@Named(SIGNAL) final String endpoint,
                                      final OkHttpClient client) {
        return buildBasicRetrofit(endpoint, client);
    }

    /**
     * Each service here is a Retrofit-generated implementation of its interface, created once from
     * the default Retrofit.
     */
    @Provides
    @Singleton
    UserService provideUserService(final Retrofit retrofit) {
        return retrofit.create(UserService.class);
    }

    @Provides
    @Singleton
    BookingService provideBookingService(final Retrofit retrofit) {
        return retrofit.create(BookingService.class);
    }

    @Provides
    @Singleton
    TagService provideTagService(final Retrofit retrofit) {
        return retrofit.create(TagService.class);
    }

    @Provides
    @Singleton
    TherapyService provideTherapyService(final Retrofit retrofit) {
        return retrofit.create(TherapyService.class);
    }

    @Provides
    @Singleton
    SymptomCheckerService provideSymptomCheckerService(final Retrofit retrofit) {
        return retrofit.create(SymptomCheckerService.class);
    }

    @Provides
    @Singleton
    InsuranceService provideInsuranceService(final Retrofit retrofit) {
        return retrofit.create(InsuranceService.class);
    }

    @Provides
    @Singleton
    QuestionnaireService provideQuestionnaireService(final Retrofit retrofit) {
        return retrofit.create(QuestionnaireService.class);
    }

    @Provides
    @Singleton
    LanguageService provideLanguageService(final Retrofit retrofit) {
        return retrofit.create(LanguageService.class);
    }

    @Provides
    @Singleton
    MedicationService provideMedicationService(final Retrofit retrofit) {
        return retrofit.create(MedicationService.class);
    }

    @Provides
    @Singleton
    DigitalResourceService provideDigitalResourceService(final Retrofit retrofit) {
        return retrofit.create(DigitalResourceService.class);
    }

    @Provides
    @Singleton
    WordCloudService provideWordCloudService(final Retrofit retrofit) {
        return retrofit.create(WordCloudService.class);
    }

    @Provides
    @Singleton
    BusinessService provideBusinessService(final Retrofit retrofit) {
        return retrofit.create(BusinessService.class);
    }

    @Provides
    @Singleton
    ConciergeService provideConciergeService(final Retrofit retrofit) {
        return retrofit.create(ConciergeService.class);
    }

    @Provides
    @Singleton
    PostService providePostService(final Retrofit retrofit) {
        return retrofit.create(PostService.class);
    }

    @Provides
    @Singleton
    BookingInstantRequestService provideBookingInstantRequestService(final Retrofit retrofit) {
        return retrofit.create(BookingInstantRequestService.class);
    }

    /**
     * The one service bound to the signal Retrofit, so its relative paths resolve against the
     * signal server URL.
     */
    @Provides
    @Singleton
    SignalingService provideSignalingService(@Named(SIGNAL) final Retrofit retrofit) {
        return retrofit.create(SignalingService.class);
    }

    @Provides
    @Singleton
    GenericService provideGenericService(final Retrofit retrofit) {
        return retrofit.create(GenericService.class);
    }

    @Provides
    @Singleton
    AuthService provideAuthService(final Retrofit retrofit) {
        return retrofit.create(AuthService.class);
    }

    @Provides
    @Singleton
    ChatService provideChatService(final Retrofit retrofit) {
        return retrofit.create(ChatService.class);
    }
}
