/*
 * Wraps the business REST calls: health categories, employer search, business wallets, join and
 * recommendation requests, worker checks, add-on status changes, service provider search and
 * on-demand settings. It also keeps a small in-memory cache of categories per language. Each
 * request method appends a fixed path to getBaseUrl(), passes the full URL and its arguments to
 * the injected BusinessService, and returns the resulting Observable without subscribing, so the
 * caller decides when the work starts. Every returned stream subscribes on the RxJava IO scheduler
 * and delivers on the Android main thread. The category cache and the wallet mapping list are only
 * filled through their setters, never by the request methods.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.BusinessService;
import ee.valmero.model.BusinessClientSearchResult;
import ee.valmero.model.BusinessClientWalletTypeMapping;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.BusinessOnDemandSettingsWithWallet;
import ee.valmero.model.BusinessUserJoinRequest;
import ee.valmero.model.SynctuitionResponse;
import ee.valmero.model.enums.PlatformOrigin;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class BusinessServiceController extends BaseController {

    /**
     * Public code strings for categories, roles and features; this class never reads any of the
     * constants declared here.
     */
    public static final String GENERAL_PRACTITIONER = "GENERAL_PRACTITIONER";
    public static final String FAMILY_PHYSICIAN = "FAMILY_PHYSICIAN";
    public static final String HOME_VISITS = "HOME_VISITS";
    public static final String GENERAL_MEDICAL_PRACTICE = "GENERAL_MEDICAL_PRACTICE";
    public static final String PSYCHOLOGY = "PSYCHOLOGY";
    public static final String PSYCHOLOGIST = "PSYCHOLOGIST";
    public static final String THERAPIST = "THERAPIST";
    public static final String CLINICAL_PSYCHOLOGIST = "CLINICAL_PSYCHOLOGIST";

    public static final String ELISA_BUSINESS_WALLET_GROUP_NAME = "Elisa";
    public static final String COACH = "COACH";
    public static final String SUPERVISOR = "SUPERVISOR";
    public static final String PHARMACIST = "PHARMACIST";

    public static final String PHYSIOTHERAPIST = "PHYSIOTHERAPIST";
    public static final String AI_COUNSELLOR = "AI_COUNSELLOR";
    public static final String COACH_SUPERVISOR = "COACH_SUPERVISOR";

    public static final String SYMPTOM_CHECK = "SYMPTOM_CHECK";

    public static final String MENTAL_CHECK = "MENTAL_CHECK";
    public static final String ONDEMAND_GP_ONLY = "ONDEMAND_GP_ONLY";
    public static final String ONDEMAND_PRESCRIPTIONS_ONLY = "ONDEMAND_PRESCRIPTIONS_ONLY";

    /**
     * Categories keyed by the language string given to putCachedCategories; entries are never
     * removed or expired here, so callers judge staleness through getCategoriesUpdated. Neither
     * map is synchronized, so reads and writes should stay on one thread.
     */
    private Map<String, List<BusinessField>> categoriesCache = new HashMap<>();
    /**
     * Time each language's categories were stored; written in the same call as categoriesCache, so
     * both maps hold the same keys.
     */
    private Map<String, Date> categoriesUpdated = new HashMap<>();
    /**
     * Last list given to setElisaPackages; null until then, and getBusinessWallets never writes to
     * it.
     */
    private List<BusinessClientWalletTypeMapping> elisaPackageCache;

    private final BusinessService businessService;
    private final ApplicationEntryPoint app;

    /**
     * The first argument, though named bookingService, becomes the BusinessService that every
     * request method calls.
     */
    public BusinessServiceController(final BusinessService bookingService,
                                     final ApplicationEntryPoint app) {
        this.businessService = bookingService;
        this.app = app;
    }

    public Observable<List<BusinessField>> findHealthCategories(Boolean includeFurtherSubcategory,
                                                                Boolean includeDescription,
                                                                Boolean includeIcon,
                                                                String language,
                                                                String origin) {
        // The full URL is the base URL plus a fixed public path; the three flags, language and
        // origin are forwarded unchanged, in this order.
        Observable<List<BusinessField>> healthCategoriesObservable = businessService.findHealthCategories(getBaseUrl() + "/publicrest/business/service/fields/health",
                includeFurtherSubcategory,
                includeDescription,
                includeIcon,
                language,
                origin);
        // subscribeOn moves the subscription, and with it the request work, to the IO scheduler;
        // observeOn makes onNext, onError and onComplete run on the main thread, so subscribers
        // may touch views directly.
        return healthCategoriesObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<BusinessClientSearchResult>> findEmployer(String name, String origin) {
        Observable<List<BusinessClientSearchResult>> employerObservable = businessService.findEmployer(getBaseUrl() + "/rest/business/client/search",
                name,
                origin);

        return employerObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the fetched mappings only; a caller that wants them kept must pass them to
     * setElisaPackages.
     */
    public Observable<List<BusinessClientWalletTypeMapping>> getBusinessWallets(String groupName){
        Observable<List<BusinessClientWalletTypeMapping>> elisaPackages = businessService.getBusinessWallets(getBaseUrl() + "/rest/business/client/wallet/type/mapping/search", groupName);
        return elisaPackages.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<BusinessUserJoinRequest> sendBusinessJoinRequest(BusinessUserJoinRequest dto) {
        Observable<BusinessUserJoinRequest> businessUserJoinRequestObservable = businessService.sendBusinessJoinRequest(getBaseUrl() + "/rest/business/join/request", dto);
        return businessUserJoinRequestObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> recommendToEmployerRequest(String email) {
        // The email is appended directly as the last path segment, and the reply comes back as a
        // raw Response, so callers read the status code themselves.
        Observable<Response<ResponseBody>> recommendToEmployerRequestVoidObservable = businessService.recommendToEmployerRequest(getBaseUrl() + "/rest/recommend/to/employer/request/" + email);
        return recommendToEmployerRequestVoidObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> checkWorker(Long apiConfigId) {
        // The id is concatenated into the path, so id 42 yields .../worker/42/check and a null id
        // yields .../worker/null/check.
        Observable<Response<ResponseBody>> responseObservable = businessService.checkWorker(getBaseUrl() + "/rest/business/client/worker/" + apiConfigId + "/check");
        return responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The status, activate and deactivate methods differ only in their path and all return the
     * same SynctuitionResponse type.
     */
    public Observable<SynctuitionResponse> checkMindfulnessAddOn() {
        Observable<SynctuitionResponse> responseObservable = businessService.checkMindfulnessAddOn(getBaseUrl() + "/rest/synctuition/status");
        return responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<SynctuitionResponse> activateMindfulnessAddOn() {
        Observable<SynctuitionResponse> responseObservable = businessService.activateMindfulnessAddOn(getBaseUrl() + "/rest/synctuition/activate");
        return responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<SynctuitionResponse> deactivateMindfulnessAddOn() {
        Observable<SynctuitionResponse> responseObservable = businessService.deactivateMindfulnessAddOn(getBaseUrl() + "/rest/synctuition/deactivate");
        return responseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The model class is written fully qualified because the simple name BusinessService here
     * means the imported api service interface; the ten filters are passed on positionally, so
     * their order must match the service method.
     */
    public Observable<List<ee.valmero.model.BusinessService>> findServiceProvider(Boolean withoutTimeslot,
                                                                 String subcategory,
                                                                 String furtherSubcategory,
                                                                 String origin,
                                                                 String name,
                                                                 String languages,
                                                                 String tags,
                                                                 String location,
                                                                 String therapies,
                                                                 String coachingTopics) {

        Observable<List<ee.valmero.model.BusinessService>> servicesObservable = businessService.findServiceProvider(getBaseUrl() + "/rest/business/service",
                withoutTimeslot,
                subcategory,
                furtherSubcategory,
                origin,
                name,
                languages,
                tags,
                location,
                therapies,
                coachingTopics);
        return servicesObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<ee.valmero.model.BusinessService>> findUsedServices() {
        Observable<List<ee.valmero.model.BusinessService>> servicesObservable = businessService.findUsedServices(getBaseUrl() + "/rest/business/service/history");
        return servicesObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ee.valmero.model.BusinessService> getDetailed(Long id) {
        Observable<ee.valmero.model.BusinessService> servicesObservable = businessService.getDetailed(getBaseUrl() + "/rest/business/service/" + id);
        return servicesObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reuses the service's getDetailed with a byUser path, so the user id lookup must reply with
     * the same single-service shape as the id lookup.
     */
    public Observable<ee.valmero.model.BusinessService> getDetailedByUserId(Long userId) {
        Observable<ee.valmero.model.BusinessService> servicesObservable = businessService.getDetailed(getBaseUrl() + "/rest/business/service/byUser/" + userId);
        return servicesObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<BusinessOnDemandSettings>> getOnDemandSettings(String origin) {
        // PlatformOrigin.ANDROID.name() sends the enum constant's name, the string ANDROID, next
        // to the caller's origin.
        Observable<List<BusinessOnDemandSettings>> normalTherapySettings = businessService.getOnDemandSettings(getBaseUrl() + "/publicrest/business/service/ondemand/settings", origin, PlatformOrigin.ANDROID.name());
        return normalTherapySettings.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BusinessOnDemandSettingsWithWallet> getOnDemandSettingsWithWallet(String origin) {
        // Unlike getOnDemandSettings, this uses a /rest path instead of /publicrest and returns
        // one settings object with wallet data rather than a list.
        Observable<BusinessOnDemandSettingsWithWallet> therapySettings = businessService.getOnDemandSettingsWithWallet(getBaseUrl() + "/rest/business/service/ondemand/settings/with/wallet", origin, PlatformOrigin.ANDROID.name());
        return therapySettings.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public List<BusinessClientWalletTypeMapping> getElisaPackages() {
        return elisaPackageCache;
    }

    public void setElisaPackages(List<BusinessClientWalletTypeMapping> elisaPackages) {
        this.elisaPackageCache = elisaPackages;
    }

    /**
     * Returns null both when the language was never stored and when null was stored for it, so
     * callers can't tell these two cases apart.
     */
    public List<BusinessField> getCachedCategories(String language) {
        if (categoriesCache.containsKey(language)) {
            return categoriesCache.get(language);
        }
        return null;
    }

    /**
     * Overwrites any earlier list for the language and stamps it with the current time; storing
     * the same language twice keeps only the latest list and date.
     */
    public void putCachedCategories(String language, List<BusinessField> categories) {
        categoriesCache.put(language, categories);
        categoriesUpdated.put(language, new Date());
    }

    /**
     * Null means categories for this language were never stored through putCachedCategories.
     */
    public Date getCategoriesUpdated(String language) {
        if (this.categoriesUpdated.containsKey(language)) {
            return categoriesUpdated.get(language);
        }
        return null;
    }

    /**
     * Gives BaseController the application object passed to the constructor.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
