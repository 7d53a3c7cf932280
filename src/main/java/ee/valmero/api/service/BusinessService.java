/*
 * Declares the calls for health categories, employer search and join requests, business wallets,
 * service providers and their on-demand settings, and a mindfulness add-on. The caller supplies
 * each URL, so one method such as getDetailed can serve more than one endpoint. Typed results fail
 * with an HttpException on a non-2xx status, while the two raw-Response calls emit for any status
 * and leave the body to the caller. Query arguments left null are omitted, which is how every
 * filter here is made optional.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.BusinessClientSearchResult;
import ee.valmero.model.BusinessClientWalletTypeMapping;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.BusinessOnDemandSettingsWithWallet;
import ee.valmero.model.BusinessUserJoinRequest;
import ee.valmero.model.SynctuitionResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The DTO ee.valmero.model.BusinessService shares this interface's simple name, so it is always
 * written fully qualified here.
 */
public interface BusinessService {

    /**
     * The three Boolean flags are boxed, so null leaves a flag out of the query entirely and the
     * server applies its own default for it.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<BusinessField>> findHealthCategories(@Url String url,
                                                         @Query("includeFurtherSubcategory") Boolean includeFurtherSubcategory,
                                                         @Query("includeDescription") Boolean includeDescription,
                                                         @Query("includeIcon") Boolean includeIcon,
                                                         @Query("language") String language,
                                                         @Query("origin") String origin);

    /**
     * The name is a free search string; a null name or origin is omitted from the query.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<BusinessClientSearchResult>> findEmployer(@Url String url,
                                                              @Query("name") String name,
                                                              @Query("origin") String origin);

    /**
     * groupName narrows the mapping list; left null, the parameter is not sent.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<BusinessClientWalletTypeMapping>> getBusinessWallets(@Url String url, @Query("groupName") String groupName);

    /**
     * The join request goes in the body, and the server's stored copy is emitted back.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BusinessUserJoinRequest> sendBusinessJoinRequest(@Url String url, @Body BusinessUserJoinRequest request);

    /**
     * A POST with no body. Only the response status tells the caller the outcome, and the caller
     * must close the body it receives.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> recommendToEmployerRequest(@Url String url);

    /**
     * A 200 body is a UserSession JSON.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> checkWorker(@Url String url);

    /**
     * Check, activate and deactivate all emit a SynctuitionResponse, so the add-on state can be
     * read the same way after each call.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<SynctuitionResponse> checkMindfulnessAddOn(@Url String url);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<SynctuitionResponse> activateMindfulnessAddOn(@Url String url);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<SynctuitionResponse> deactivateMindfulnessAddOn(@Url String url);

    /**
     * Each filter is one string, so any list such as languages or tags has to be joined by the
     * caller into the form the server reads. A null filter is dropped from the URL. The result
     * type is the model class, written fully qualified.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<ee.valmero.model.BusinessService>> findServiceProvider(@Url String url,
                                                                           @Query("withoutTimeslot") Boolean withoutTimeslot,
                                                                           @Query("subcategory") String subcategory,
                                                                           @Query("furtherSubcategory") String furtherSubcategory,
                                                                           @Query("origin") String origin,
                                                                           @Query("name") String name,
                                                                           @Query("languages") String languages,
                                                                           @Query("tags") String tags,
                                                                           @Query("location") String location,
                                                                           @Query("therapies") String therapies,
                                                                           @Query("coachingTopics") String coachingTopics);

    /**
     * Takes only the URL; the list comes back as model objects.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<ee.valmero.model.BusinessService>> findUsedServices(@Url String url);

    /**
     * Used both for /rest/business/service/{id} and /rest/business/service/byUser/{userId}.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ee.valmero.model.BusinessService> getDetailed(@Url String url);

    /**
     * Both settings calls send the same origin and platform queries; the WithWallet one returns a
     * single object that also holds the wallet, not a list.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<BusinessOnDemandSettings>> getOnDemandSettings(@Url String url,
                                                                   @Query("origin") String origin,
                                                                   @Query("platform") String platform);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BusinessOnDemandSettingsWithWallet> getOnDemandSettingsWithWallet(@Url String url,
                                                                                 @Query("origin") String origin,
                                                                                 @Query("platform") String platform);
}
