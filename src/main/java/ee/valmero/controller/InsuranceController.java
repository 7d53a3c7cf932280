/*
 * Client-side gateway to the insurance REST API for policies, claims, covers, payment methods, and
 * claim file upload and deletion. Each method builds an absolute URL from getBaseUrl() and a fixed
 * path, then calls the matching InsuranceService method. The request runs on the IO scheduler and
 * results arrive on the Android main thread. Most methods hand the Observable back to the caller.
 * uploadInvoice instead subscribes itself and reports through two callbacks. The selected policy
 * user is kept here as shared state, and a concurrent map tracks upload progress by file type.
 */
package ee.valmero.controller;

import com.squareup.otto.Bus;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.InsuranceService;
import ee.valmero.model.UploadData;
import ee.valmero.model.enums.FileType;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.model.insurance.Claim;
import ee.valmero.model.insurance.ClaimFile;
import ee.valmero.model.insurance.Cover;
import ee.valmero.model.insurance.PaymentMethod;
import ee.valmero.model.insurance.Policy;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.model.upload.UploadObservableRequestBody;
import ee.valmero.utils.EndObserver;
import ee.valmero.utils.UploadProgressListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class InsuranceController extends BaseController {

    private final InsuranceService insuranceService;
    private final Bus eventBus;
    private final ApplicationEntryPoint app;

    /**
     * Set and read by callers through the Lombok accessors. Nothing in this class reads it, so it
     * only carries a selection between its callers.
     */
    @Setter
    @Getter
    private PolicyUser selectedPolicyUser;
    /**
     * Shared with every UploadObservableRequestBody created here and keyed by FileType. It is a
     * concurrent map because upload bodies may write to it on the IO thread while other threads
     * read it. Invoices here use FileType.OTHER, so overlapping invoice uploads share one entry.
     */
    private Map<FileType, UploadData> fileLoadingProgressMap = new ConcurrentHashMap<>();


    public InsuranceController(InsuranceService insuranceService, Bus eventBus, ApplicationEntryPoint app) {
        this.insuranceService = insuranceService;
        this.eventBus = eventBus;
        this.app = app;
    }

    public Observable<List<Policy>> getInsurancePolicies(Long page, Long size) {
        var url = getBaseUrl() + "/insurance/api/v1/policy";
        return insuranceService.getInsurancePolicies(url, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Claim>> getInsuranceClaims(Long page, Long size) {
        var url = getBaseUrl() + "/insurance/api/v1/claim";
        return insuranceService.getInsuranceClaims(url, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Claim> getInsuranceClaim(Long claimId) {
        // The id is appended to the path, so a claimId of 15 calls .../claim/15.
        var url = getBaseUrl() + "/insurance/api/v1/claim/" + claimId;
        return insuranceService.getInsuranceClaim(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Claim> updateInsuranceClaim(Claim insuranceClaim) {
        var url = getBaseUrl() + "/insurance/api/v1/claim";
        return insuranceService.updateInsuranceClaim(url, insuranceClaim)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the same Claim body as updateInsuranceClaim but to /claim/submit instead of /claim.
     */
    public Observable<Claim> submitInsuranceClaim(Claim insuranceClaim) {
        var url = getBaseUrl() + "/insurance/api/v1/claim/submit";
        return insuranceService.submitInsuranceClaim(url, insuranceClaim)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<PaymentMethod>> getPaymentMethods() {
        var url = getBaseUrl() + "/insurance/api/v1/claim/payment/method/list";
        return insuranceService.getPaymentMethods(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PaymentMethod> updatePaymentMethod(PaymentMethod paymentMethod) {
        var url = getBaseUrl() + "/insurance/api/v1/claim/payment/method";
        return insuranceService.updatePaymentMethod(url, paymentMethod)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PaymentMethod> getLastPaymentMethod(PolicyUser policyUser) {
        // The policyUserId query is added only when both the user and its id are present. An id of
        // 42 gives .../method/last?policyUserId=42; otherwise the bare path is called.
        String policyUserIdParam = policyUser != null && policyUser.getId() != null ? "?policyUserId=" + policyUser.getId() : "";
        var url = getBaseUrl() + "/insurance/api/v1/policy/user/payment/method/last" + policyUserIdParam;
        return insuranceService.getLastPaymentMethod(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reuses the service's updatePaymentMethod with a policy-user path instead of the claim path,
     * so the same request shape goes to a different endpoint.
     */
    public Observable<PaymentMethod> updatePaymentMethodForPolicyActivation(PaymentMethod paymentMethod) {
        var url = getBaseUrl() + "/insurance/api/v1/policy/user/payment/method";
        return insuranceService.updatePaymentMethod(url, paymentMethod)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<PolicyUser>> getActiveInsurancePolicies() {
        var url = getBaseUrl() + "/insurance/api/v1/policy/user/all/active";
        return insuranceService.getActiveInsurancePolicies(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Cover>> getInsurancePolicyCovers(long insurancePolicyId) {
        var url = getBaseUrl() + "/insurance/api/v1/policy/" + insurancePolicyId + "/covers";
        return insuranceService.getInsurancePolicyCovers(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other methods, this one subscribes immediately and returns nothing. onSuccess
     * receives null once the request completes, and onError receives null on any failure, so
     * callers get neither the response body nor the error.
     */
    public void uploadInvoice(long insuranceClaimId, File invoiceFile, String invoiceType, Consumer<Void> onSuccess, Consumer<Throwable> onError) {
        // The listener is built with the event bus and PostSubType.PROFILE_ALBUM. The request body
        // receives it together with the shared progress map under FileType.OTHER.
        UploadProgressListener progressListener = new UploadProgressListener(eventBus, PostSubType.PROFILE_ALBUM);
        UploadObservableRequestBody requestFile = new UploadObservableRequestBody(fileLoadingProgressMap, FileType.OTHER, invoiceFile, progressListener);
        MultipartBody.Part body = getMultipartBody(requestFile);

        // Example: claim 7 with type "receipt" gives .../claim/file/new/7/upload/receipt.
        var url = getBaseUrl() + "/insurance/api/v1/claim/file/new/" + insuranceClaimId + "/upload/" + invoiceType;
        insuranceService.uploadInvoice(url, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new EndObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        super.onNext(responseBodyResponse);
                    }

                    @Override
                    public void onEnd(boolean hasSuccessfullyCompleted) {
                    }

                    // Success is signalled only from onComplete, after super.onComplete runs.
                    // onSuccess therefore fires once when the stream finishes, not on each onNext.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        onSuccess.accept(null);
                    }

                    // super.onError is not called, so the caller's onError consumer is the only
                    // failure signal.
                    @Override
                    public void onError(Throwable e) {
                        onError.accept(null);
                    }
                });
    }

    public Observable<Response<ResponseBody>> deleteFile(ClaimFile insuranceClaimFile) {
        var url = getBaseUrl() + "/insurance/api/v1/claim/file/" + insuranceClaimFile.getId();
        return insuranceService.deleteFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The form field name defaults to "file". The part's filename comes from
     * requestFile.fileName().
     */
    private MultipartBody.Part getMultipartBody(UploadObservableRequestBody requestFile) {
        return getMultipartBody(requestFile, "file");
    }

    private MultipartBody.Part getMultipartBody(UploadObservableRequestBody requestFile, String prefix) {
        return MultipartBody.Part.createFormData(prefix, requestFile.fileName(), requestFile);
    }



    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
