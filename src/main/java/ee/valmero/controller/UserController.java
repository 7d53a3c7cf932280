/*
 * Wraps user account, security, consent, insurance and worker-invitation endpoints, each building
 * a URL from getBaseUrl() and returning an Observable subscribed on the IO scheduler with results
 * on the Android main thread. Push registration takes several steps: initializeFcmToken gets a
 * Firebase token, registerFcm fires sendFcmToken and ignores its outcome, and sendFcmToken calls
 * doFcmRegistration when Play Services is available, which posts the device id and token and
 * stores the token only after the server answers. getCountries reads bundled data synchronously
 * instead of calling the server.
 */
package ee.valmero.controller;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.elbefen.avtest.AvTestLog;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.InsuranceService;
import ee.valmero.api.service.UserService;
import ee.valmero.model.BusinessUserWorker;
import ee.valmero.model.BusinessUserWorkerInvitation;
import ee.valmero.model.Country;
import ee.valmero.model.DiscountCode;
import ee.valmero.model.LegalDocumentCheck;
import ee.valmero.model.PasswordChange;
import ee.valmero.model.User;
import ee.valmero.model.UserAppDevice;
import ee.valmero.model.UserContactInfo;
import ee.valmero.model.UserGeneralConsent;
import ee.valmero.model.XRoadRedirectUrlResponse;
import ee.valmero.model.XRoadValidConsents;
import ee.valmero.model.chat.ChatNotificationStatus;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.model.insurance.UserSettings;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireUserResult;
import ee.valmero.model.rate.RateSession;
import ee.valmero.prefs.StringPreference;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.JsonUtils;
import ee.valmero.utils.RxUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class UserController extends BaseController {
    private static final String TAG = UserController.class.getSimpleName();
    private final ApplicationEntryPoint app;
    private final UserService userService;
    private final InsuranceService insuranceService;
    /**
     * Holds the last token the server accepted; written only from doFcmRegistration's success
     * callback, never when registration fails or is skipped.
     */
    private final StringPreference fcmRegistrationId;
    /**
     * Kept in memory for callers to share; getIncompleteInsurancePolicyUsers does not fill it, so
     * callers store its result here with the setter.
     */
    private List<PolicyUser> incompletePolicyUsers;

    public UserController(ApplicationEntryPoint app,
                          UserService userService,
                          InsuranceService insuranceService,
                          StringPreference fcmRegistrationId) {
        this.app = app;
        this.userService = userService;
        this.insuranceService = insuranceService;
        this.fcmRegistrationId = fcmRegistrationId;
    }

    public List<PolicyUser> getIncompletePolicyUsers() {
        return incompletePolicyUsers;
    }

    public void setIncompletePolicyUsers(List<PolicyUser> incompletePolicyUsers) {
        this.incompletePolicyUsers = incompletePolicyUsers;
    }

    /**
     * The phone number is appended to the path as given, with no URL encoding here, so characters
     * such as '+' or spaces reach the service untouched.
     */
    public Observable<User> getUserByPhoneNumber(String phoneNumber) {
        return userService.getUserByPhoneNumber(getBaseUrl() + "/rest/user/byPhoneNumber/" + phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<User> update(User user) {
        return userService.update(getBaseUrl() + "/rest/user/updateUser", user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Methods returning Response<ResponseBody> give the caller the raw Retrofit response, so the
     * HTTP status and body must be checked by the caller rather than arriving as a model.
     */
    public Observable<Response<ResponseBody>> rate(RateSession rateSession) {
        return userService.rateSession(getBaseUrl() + "/rest/user/rate", rateSession)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> isEmailAvailable(String email) {
        return userService.isEmailAvailable(getBaseUrl() + "/rest/user/email/available", email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> requestVerificationCode(Long userId) {
        return userService.requestVerificationCode(getBaseUrl() + "/rest/user/requestVerificationCode", userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> validateVerificationCode(Long userId, String verificationCode) {
        return userService.validateVerificationCode(getBaseUrl() + "/rest/user/validateVerificationCode", userId, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> enable2FaAuthentication(Long userId, boolean enable2faAuthentication) {
        return userService.enable2FaAuthentication(getBaseUrl() + "/rest/user/enable2FaAuthentication", userId, enable2faAuthentication)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> enableTotpAuthentication(Long userId, boolean enableTotpAuthentication, String verificationCode) {
        return userService.enableTotpAuthentication(getBaseUrl() + "/rest/user/enableTotpAuthentication", userId, enableTotpAuthentication, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> generateSecretCodeForTotpAuthentication(Long userId, boolean generateSecret) {
        return userService.generateSecretCodeForTotpAuthentication(getBaseUrl() + "/rest/user/generateTotpSecretKey", userId, generateSecret)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Observable<Response<ResponseBody>> enableChatNotification(Long userId, boolean enableChatNotification) {
        return userService.enableChatNotification(getBaseUrl() + "/rest/user/enableChatNotification", userId, enableChatNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ChatNotificationStatus> getChatNotificationEnabled(Long userId) {
        return userService.getChatNotificationEnabled(getBaseUrl() + "/rest/user/getChatNotificationStatus", userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> changePassword(PasswordChange passwordChange) {
        return userService.changePassword(getBaseUrl() + "/rest/user/password/change", passwordChange)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests the Firebase token asynchronously; the listener runs when the task completes, logs
     * and stops on failure, and otherwise hands the token to registerFcm. requireNonNull throws
     * inside the listener if a successful task yields a null result.
     */
    public void initializeFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "getInstanceId failed", task.getException());
                return;
            }

            registerFcm(Objects.requireNonNull(task.getResult()));
        });
    }


    /**
     * onErrorResumeNext turns any error into an empty completion and subscribe() has no callbacks,
     * so the emitted token is dropped and failures end quietly; the returned Disposable is not
     * kept, so the call cannot be cancelled.
     */
    public void registerFcm(String fcmToken) {
        sendFcmToken(fcmToken)
                .onErrorResumeNext(source -> Observable.empty())
                .subscribe();
    }

    private Observable<String> sendFcmToken(final String fcmToken) {
        // The emitter body runs on an IO thread because of subscribeOn below. Registration is
        // started first when Play Services is present, but the token is emitted and the stream
        // completed either way; the isDisposed checks stop emissions once the subscriber has gone.
        return RxUtil.createErrorHandledObservable(emitter -> {
            Log.d(TAG, "This device fcm token=%s" + fcmToken);
            if (isPlayServicesAvailable(app)) {
                // doFcmRegistration subscribes to its own request, so this emitter does not wait
                // for the server; onNext here fires before registration finishes.
                doFcmRegistration(fcmToken);
            }
            if (emitter.isDisposed()) {
                return;
            }
            emitter.onNext(fcmToken);
            if (emitter.isDisposed()) {
                return;
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    private void doFcmRegistration(final String fcmToken) {
        // A null token skips registration entirely and leaves the stored preference unchanged.
        if (fcmToken != null) {
            Log.d(TAG, "Registering fcm");
            final String deviceId = getDeviceId(app);
            // Posts a UserAppDevice pairing this device's ANDROID_ID with the token.
            userService.updateFcmRegistrationId(getBaseUrl() + "/rest/user/device/android/update", new UserAppDevice(deviceId, fcmToken))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposeOnCompleteObserver<UserAppDevice>() {
                        @Override
                        public void onNext(UserAppDevice userAppDevice) {
                            Log.d(TAG, "Registering success!");
                            // Runs on the main thread due to observeOn; the token is persisted
                            // only after the server returns the device, so a failed call leaves
                            // the previous value in place.
                            fcmRegistrationId.set(fcmToken);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log.d(TAG, "Registering failed!");
                        }
                    });
        }
    }

    /**
     * Static so callers without a controller instance can read the ANDROID_ID secure setting
     * through any Context.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Only ConnectionResult.SUCCESS counts; statuses such as missing, disabled or update-required
     * Play Services all return false, which makes sendFcmToken skip server registration.
     */
    private boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public Observable<List<PolicyUser>> getIncompleteInsurancePolicyUsers() {
        return insuranceService.getIncompleteInsurancePolicyUsers(getBaseUrl() + "/insurance/api/v1/policy/user/all/incomplete")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserSettings> getInsuranceUserSettings() {
        return insuranceService.getInsuranceUserSettings(getBaseUrl() + "/insurance/api/v1/user/settings")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Picks the endpoint from the settings content: with a policy user set it posts to
     * /insurance/api/v1/policy/user/settings, and with none it posts to
     * /insurance/api/v1/user/settings, the same path getInsuranceUserSettings reads.
     */
    public Observable<UserSettings> updateInsuranceUserSettings(UserSettings userSettings) {
        String url;
        if (userSettings.getPolicyUser() != null) {
            url = getBaseUrl() + "/insurance/api/v1/policy/user/settings";
        } else {
            url = getBaseUrl() + "/insurance/api/v1/user/settings";
        }
        return insuranceService.updateInsuranceUserSettings(url, userSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The id goes into the path while the language is passed to the service as a separate
     * argument, unlike submitInsuranceQuestionnaire below.
     */
    public Observable<Questionnaire> getInsuranceQuestionnaire(Long id, String language) {
        return insuranceService.getInsuranceQuestionnaire(getBaseUrl() + "/insurance/api/v1/questionnaire/" + id, language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * All ids and the language are placed in the path and only the answers form the body; for
     * policyUserId 5, questionnaireId 12 and language "en" the URL ends in
     * /insurance/api/v1/policy/user/5/questionnaire/12/en/submit. A null id becomes the text
     * "null" in the path.
     */
    public Observable<QuestionnaireUserResult> submitInsuranceQuestionnaire(Long policyUserId, Long questionnaireId, String language, List<Answer> answers) {
        return insuranceService.submitInsuranceQuestionnaire(getBaseUrl() + "/insurance/api/v1/policy/user/"+policyUserId+"/questionnaire/" + questionnaireId + "/" + language + "/submit", answers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserGeneralConsent> getUserGeneralConsent() {
        return userService.getUserGeneralConsent(getBaseUrl() + "/rest/user/consent/general")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LegalDocumentCheck> checkUserGeneralConsent() {
        return userService.checkUserGeneralConsent(getBaseUrl() + "/rest/user/consent/general/check")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> acceptUserGeneralConsent() {
        return userService.acceptUserGeneralConsent(getBaseUrl() + "/rest/user/consent/general/accept")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the consent model to the X-Road update path, whereas acceptUserGeneralConsent passes
     * only a URL.
     */
    public Observable<Response<ResponseBody>> acceptUserXRoadConsent(UserGeneralConsent consentUpdateModel) {
        return userService.acceptUserXRoadConsents(getBaseUrl() + "/rest/user/consent/general/update/xroad", consentUpdateModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserContactInfo> getUserContactInfo() {
        return userService.getUserContactInfo(getBaseUrl() + "/rest/user/contact/info")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same path as getUserContactInfo; the service method decides which HTTP method
     * separates read from update.
     */
    public Observable<UserContactInfo> updateUserContactInfo(UserContactInfo contact) {
        return userService.updateUserContactInfo(getBaseUrl() + "/rest/user/contact/info", contact)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous and offline, running on the calling thread: reads countries.json from the app's
     * assets and parses it, with the anonymous TypeReference subclass keeping the List<Country>
     * element type that erasure would otherwise lose.
     */
    public List<Country> getCountries() {
        String json = FileUtil.readAsset(app, "countries.json");
        return JsonUtils.getObject(json, new TypeReference<List<Country>>() {
        });
    }

    /**
     * Both invitation calls use fixed "recent" paths with no invitation id in the URL, so the only
     * invitation-specific data sent is the body.
     */
    public Observable<BusinessUserWorker> acceptWorkerInvitation(BusinessUserWorkerInvitation businessUserWorker) {
        return userService.acceptWorkerInvitation(getBaseUrl() + "/rest/business/worker/accept/recent", businessUserWorker)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> deleteMyAccount() {
        return userService.deleteMyAccount(getBaseUrl() + "/rest/user/delete/account")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BusinessUserWorkerInvitation> declineWorkerInvitation(BusinessUserWorkerInvitation businessUserWorker) {
        return userService.declineWorkerInvitation(getBaseUrl() + "/rest/business/worker/decline/recent", businessUserWorker)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AvTestLog> sendAvTestLog(AvTestLog avTestLog) {
        return userService.sendAvTestLog(getBaseUrl() + "/rest/av/test/log", avTestLog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DiscountCode> applyDiscount(DiscountCode discountCode) {
        return userService.applyDiscount(getBaseUrl() + "/rest/user/applyDiscount", discountCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<XRoadValidConsents> getUserValidXRoadConsents() {
        return userService.getUserValidXRoadConsents(getBaseUrl() + "/rest/xroad/consent-service/valid")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The caller's callback URL is passed through to the service unchanged.
     */
    public Observable<XRoadRedirectUrlResponse> getXRoadConsentServiceRedirectUrl(String callbackUrl) {
        return userService.getXRoadConsentServiceRedirectUrl(getBaseUrl() + "/rest/xroad/consent-service/redirect-url", callbackUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Supplies the application passed to the constructor to BaseController's hook; the same
     * instance serves as the Context for the ANDROID_ID, Play Services and asset reads.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
