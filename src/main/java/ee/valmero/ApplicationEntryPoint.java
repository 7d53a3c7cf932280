/*
 * onCreate builds the component with an AppModule around this object and injects the fields, so
 * nothing injected may be used before it runs. The getters hand out those singletons. The session,
 * the booking view state and the My Mental Profile questionnaires go through JsonUtils to and from
 * string preferences and are read lazily on first use. The database is opened on first request.
 */
package ee.valmero;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.room.Room;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import ee.valmero.api.Cookies;
import ee.valmero.api.EndpointPicasso;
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
import ee.valmero.database.AppDatabase;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.model.ViewStateHolder;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.prefs.BooleanPreference;
import ee.valmero.prefs.StringPreference;
import ee.valmero.repository.MediaContentRepository;
import ee.valmero.utils.JsonUtils;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The application: builds the object graph, and owns the user session, the booking flow's view
 * state, the values handed between screens (the fragment to open, the chat user) and the local
 * database. The session and the view state are kept in memory and in preferences, so a restarted
 * process gets them back.
 */
public class ApplicationEntryPoint extends Application {

    /**
     * File name of the Room database that getDatabase builds.
     */
    private static final String DATABASE_NAME = "valmero-db";

    @Inject Cookies cookies;
    @Inject public SignalingController signalingController;
    @Inject public AuthController authController;
    @Inject public GenericController genericController;
    @Inject public BookingController bookingController;
    @Inject public TagController tagController;
    @Inject public TherapyController therapyController;
    @Inject public InsuranceController insuranceController;
    @Inject public LanguageController languageController;
    @Inject public SymptomCheckerController symptomCheckerController;
    @Inject public DigitalResourceController digitalResourceController;
    @Inject public MedicationController medicationController;
    @Inject public WordCloudController wordCloudController;
    @Inject public QuestionnaireController questionnaireController;
    @Inject public BusinessServiceController businessServiceController;
    @Inject public ConciergeServiceController conciergeServiceController;
    @Inject public UserController userController;
    @Inject public PostController postController;
    @Inject public BookingInstantRequestController bookingInstantRequestController;
    @Inject public ChatController chatController;
    @Inject public MessageController messageController;
    @Inject MediaContentRepository mediaContentRepository;
    @Inject public Picasso picasso;
    @Inject public EndpointPicasso endpointPicasso;
    @Inject ConfigProvider configProvider;
    @Inject public StringPreference appLocale;
    @Inject public StringPreference appRegion;
    /**
     * The session as JSON; getUserSession reads it only while no session is held in memory.
     */
    @Inject StringPreference rawSession;
    /**
     * JSON map from questionnaire code name to questionnaire.
     */
    @Inject StringPreference rawMyMentalProfile;
    @Inject Bus eventBus;
    @Inject BooleanPreference appRegionSelectEnabled;
    @Inject BooleanPreference servicesEasterEggEnabled;
    /**
     * The view state as JSON; clearViewStateHolder deletes it.
     */
    @Inject StringPreference rawViewState;
    @Inject StringPreference fcmRegistrationId;

    private AppComponent appComponent;
    private AppDatabase database;
    /**
     * Cache of rawSession; the three session setters decide whether memory, storage or both
     * change.
     */
    private UserSession userSession;
    private ViewStateHolder viewStateHolder;
    /**
     * openFragment, chatUser and loginOrigin live in memory only and are gone after the process
     * restarts.
     */
    private String openFragment;
    private User chatUser;
    private String loginOrigin;

    @Override
    public void onCreate() {
        super.onCreate();
        // The module gets this object, so bindings that need the application or a Context receive
        // it.
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        appComponent.inject(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The session in memory, else the one stored by the last storeUserSession; null when nobody is
     * logged in.
     */
    public UserSession getUserSession() {
        // Storage is read only while nothing is in memory, so text put by setRawSession shows only
        // once the memory copy is null.
        if (userSession == null && rawSession.isSet()) {
            // The parsed session is kept, so later calls do not parse again.
            userSession = JsonUtils.getObject(rawSession.get(), UserSession.class);
        }
        return userSession;
    }

    /** Keeps the session in memory and stores it, so it outlives the process. */
    public void storeUserSession(UserSession userSession) {
        this.userSession = userSession;
        // Null stores an empty text instead of JSON.
        rawSession.set(userSession == null ? "" : JsonUtils.getJson(userSession));
    }

    /** Sets the session in memory only. */
    public void setUserSession(UserSession userSession) {
        // Storage stays as it was, so after a restart getUserSession returns the last stored
        // session.
        this.userSession = userSession;
    }

    /** Sets the stored session only. */
    public void setRawSession(String session) {
        // Memory keeps its session; getUserSession decides when the new text is read.
        rawSession.set(session);
    }

    public ViewStateHolder getViewStateHolder() {
        // Never returns null: when nothing is stored, or the stored text parses to null, an empty
        // holder is made. That holder is not written back until storeViewStateHolder is called.
        if (viewStateHolder == null) {
            if (rawViewState.isSet()) {
                viewStateHolder = JsonUtils.getObject(rawViewState.get(), ViewStateHolder.class);
            }
            if (viewStateHolder == null) {
                viewStateHolder = new ViewStateHolder();
            }
        }
        return viewStateHolder;
    }

    public void storeViewStateHolder(ViewStateHolder viewStateHolder) {
        this.viewStateHolder = viewStateHolder;
        // The earlier stored JSON is replaced whole, not merged.
        rawViewState.set(JsonUtils.getJson(viewStateHolder));
    }

    public void clearViewStateHolder() {
        // The next getViewStateHolder finds nothing stored and starts from an empty holder.
        viewStateHolder = null;
        rawViewState.delete();
    }

    /** A My Mental Profile questionnaire being answered, stored by its code name; null if none. */
    public Questionnaire getCachedMyMentalProfileQuestionnaire(String codeName) {
        // Parses the stored map on every call; null when the code name is absent.
        return getMyMentalProfileQuestionnaires().get(codeName);
    }

    public void storeMyMentalProfileQuestionnaire(Questionnaire questionnaire) {
        Map<String, Questionnaire> questionnaires = getMyMentalProfileQuestionnaires();
        // Read, change, write back: the whole map is parsed and stored again, and a questionnaire
        // whose code name is already present replaces the earlier one.
        questionnaires.put(questionnaire.getCodeName(), questionnaire);
        rawMyMentalProfile.set(JsonUtils.getJson(questionnaires));
    }

    public void clearMyMentalProfileQuestionnaire(String codeName) {
        Map<String, Questionnaire> questionnaires = getMyMentalProfileQuestionnaires();
        // Removing a code name that is absent still rewrites the same map.
        questionnaires.remove(codeName);
        rawMyMentalProfile.set(JsonUtils.getJson(questionnaires));
    }

    private Map<String, Questionnaire> getMyMentalProfileQuestionnaires() {
        Map<String, Questionnaire> questionnaires = null;
        if (rawMyMentalProfile.isSet()) {
            questionnaires = JsonUtils.getObject(rawMyMentalProfile.get(), new TypeReference<Map<String, Questionnaire>>() {});
        }
        // A new map on each call, so changing it has no effect until it is written back, as the
        // store and clear methods do.
        return questionnaires != null ? questionnaires : new HashMap<>();
    }

    public String getOpenFragment() {
        return openFragment;
    }

    public void setOpenFragment(String openFragment) {
        this.openFragment = openFragment;
    }

    public User getChatUser() {
        return chatUser;
    }

    public void setChatUser(User chatUser) {
        this.chatUser = chatUser;
    }

    public String getLoginOrigin() {
        return loginOrigin;
    }

    public void setLoginOrigin(String loginOrigin) {
        this.loginOrigin = loginOrigin;
    }

    public String getRegion() {
        // The stored region text; the injected preference is read on each call.
        return appRegion.get();
    }

    /**
     * Reads the active network from ConnectivityManager on each call; nothing is cached.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Asks Firebase for this device's token once a user is logged in. Without Play services there
     * is no token to ask for.
     */
    public void checkFcm() {
        // getUserSession may load the stored session here, so a restarted process still gets a
        // token request.
        if (getUserSession() != null && GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            userController.initializeFcmToken();
        }
    }

    /**
     * Hands a token to UserController without the session or Play services check that checkFcm
     * makes.
     */
    public void registerFcm(String token) {
        userController.registerFcm(token);
    }

    /**
     * synchronized, so two threads asking at once still share one database object.
     */
    public synchronized AppDatabase getDatabase() {
        if (database == null) {
            // Built on the first call and kept for the life of the process.
            database = Room.databaseBuilder(this, AppDatabase.class, DATABASE_NAME).build();
        }
        return database;
    }

    public Cookies getCookies() {
        return cookies;
    }

    public ConfigProvider getConfigProvider() {
        return configProvider;
    }

    public Bus getEventBus() {
        return eventBus;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public MediaContentRepository getMediaContentRepository() {
        return mediaContentRepository;
    }

    public BooleanPreference getAppRegionSelectEnabled() {
        return appRegionSelectEnabled;
    }

    public BooleanPreference getServicesEasterEggEnabled() {
        return servicesEasterEggEnabled;
    }

    public SignalingController getSignalingController() {
        return signalingController;
    }

    public GenericController getGenericController() {
        return genericController;
    }

    public BookingController getBookingController() {
        return bookingController;
    }

    public TagController getTagController() {
        return tagController;
    }

    public TherapyController getTherapyController() {
        return therapyController;
    }

    public InsuranceController getInsuranceController() {
        return insuranceController;
    }

    public LanguageController getLanguageController() {
        return languageController;
    }

    public SymptomCheckerController getSymptomCheckerController() {
        return symptomCheckerController;
    }

    public DigitalResourceController getDigitalResourceController() {
        return digitalResourceController;
    }

    public MedicationController getMedicationController() {
        return medicationController;
    }

    public WordCloudController getWordCloudController() {
        return wordCloudController;
    }

    public QuestionnaireController getQuestionnaireController() {
        return questionnaireController;
    }

    public BusinessServiceController getBusinessServiceController() {
        return businessServiceController;
    }

    public ConciergeServiceController getConciergeServiceController() {
        return conciergeServiceController;
    }

    public UserController getUserController() {
        return userController;
    }

    public BookingInstantRequestController getBookingInstantRequestController() {
        return bookingInstantRequestController;
    }

    public ChatController getChatController() {
        return chatController;
    }

    public MessageController getMessageController() {
        return messageController;
    }
}
