/*
 * Wraps the authentication REST calls, building each endpoint from the region-based base URL. Each
 * request runs on the IO scheduler, and most results are delivered on the Android main thread. A
 * login response goes to setFullSessionFromNetwork, which stores its cookies; only when those
 * cookies are valid does it save the session, set up call handling and check FCM. Logout cleanup
 * deletes the cookies, clears the stored and raw session, and stops the call service.
 */
package ee.valmero.controller;

import android.app.Activity;
import android.util.Log;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.Cookies;
import ee.valmero.api.service.AuthService;
import ee.valmero.call.CallService;
import ee.valmero.model.SignUp;
import ee.valmero.model.SkAuth;
import ee.valmero.model.SkMobileAuth;
import ee.valmero.model.SkSmartIdAuth;
import ee.valmero.model.SystemHealthStatus;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.ui.callclient.CallSupportedActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AuthController extends BaseController {

  private static final String TAG = AuthController.class.getSimpleName();

  private final ApplicationEntryPoint app;
  private final AuthService authService;
  private final Cookies cookies;

  /**
   * Delivers on the main thread, unlike loadUserSessionFromNetwork, which calls the same endpoint.
   */
  public Observable<UserSession> getUserSession() {
    return authService
      .getUserSession(getBaseUrl() + "/rest/session/updated")
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public AuthController(AuthService authService, Cookies cookies, ApplicationEntryPoint app) {
    this.authService = authService;
    this.cookies = cookies;
    this.app = app;
  }

  /**
   * No observeOn is applied, so emissions and the log side effect arrive on an IO thread; callers
   * must switch threads before touching the UI.
   */
  public Observable<UserSession> loadUserSessionFromNetwork() {
    Log.d(TAG, "Loading user session from server!");
    return loadUserSessionToApp(authService
      .getUserSession(getBaseUrl() + "/rest/session/updated"));
  }

  /**
   * Logs once for each emitted session, then subscribes on IO.
   */
  private Observable<UserSession> loadUserSessionToApp(Observable<UserSession> call) {
    return call.doOnNext(userSession -> Log.d(TAG, "Active session found"))
      .subscribeOn(Schedulers.io());
  }

  /**
   * A null or empty registration id leaves the path bare; otherwise "/app/" plus the id is
   * appended, so "abc" gives ".../auth/login/app/abc".
   */
  public Observable<Response<ResponseBody>> logout(String regId) {
    String logoutUrl =
      getBaseUrl() + "/publicrest/auth/login" + (regId == null || regId.isEmpty() ? "" : "/app/" + regId);
    return authService.logout(logoutUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<Response<ResponseBody>> signUp(SignUp signUpRequest) {
    return authService.signUp(getBaseUrl() + "/publicrest/signup", signUpRequest).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<Response<ResponseBody>> isEmailAvailable(String login) {
    return authService.isEmailAvailable(getBaseUrl() + "/publicrest/signup/email/available", login)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<Response<ResponseBody>> startEmailAuth(User login) {
    return authService.startEmailAuth(getBaseUrl() + "/publicrest/auth/login", login).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<Response<ResponseBody>> recover(String email) {
    return authService.recover(getBaseUrl() + "/publicrest/auth/login/recover", email).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Takes the same SkAuth type that startMobileIdAuth emits and returns the raw response for the
   * caller to inspect.
   */
  public Observable<Response<ResponseBody>> checkMobileIdAuth(SkAuth auth) {
    return authService.getMobileIdAuthStatus(getBaseUrl() + "/publicrest/auth/mobileid/v2/check", auth)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<SkAuth> startMobileIdAuth(SkMobileAuth skMobileAuth) {
    return authService.startMobileIdAuth(getBaseUrl() + "/publicrest/auth/mobileid/v2/start", skMobileAuth)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<Response<ResponseBody>> checkSmartIdAuth(SkSmartIdAuth auth) {
    return authService.getSmartIdAuthStatus(getBaseUrl() + "/publicrest/auth/smartid/check", auth)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Uses the same SkMobileAuth request type as the mobile ID start and emits an SkSmartIdAuth, the
   * type checkSmartIdAuth accepts.
   */
  public Observable<SkSmartIdAuth> startSmartIdAuth(SkMobileAuth skMobileAuth) {
    return authService.startSmartIdAuth(getBaseUrl() + "/publicrest/auth/smartid/start", skMobileAuth)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<SystemHealthStatus> getSkStatus() {
    return authService.getSkStatus(getBaseUrl() + "/publicrest/system/health/status/sk")
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Cookies are parsed from the response before the validity check; if they are not valid, the
   * session is not stored and no call or FCM setup happens.
   */
  public void setFullSessionFromNetwork(Activity activity, Response<ResponseBody> response,
                                        UserSession session) {
    cookies.setCookiesFromNetworkResponse(response);
    if (cookies.isValid()) {
      Log.d(TAG, "Setting cookies");
      setUserSession(activity, session);
    }
  }

  @Override
  ApplicationEntryPoint getDocApp() {
    return app;
  }

  public void clearDataAfterLogout() {
    if (cookies != null) {
      cookies.delete();
    }
    // The session becomes null and the raw session an empty string, then the call service is
    // stopped using the app as context.
    app.setUserSession(null);
    app.setRawSession("");
    CallService.stopCallService(app);
  }

  /**
   * The session is stored even when the activity is null; a null activity only skips call handler
   * setup and the FCM check. Call handler setup runs only for a CallSupportedActivity.
   */
  public void setUserSession(Activity activity, UserSession session) {
    app.storeUserSession(session);
    if (activity == null) {
      return;
    }
    if (activity instanceof CallSupportedActivity) {
      ((CallSupportedActivity) activity).initCallHandler();
    }

    app.checkFcm();
  }
}
