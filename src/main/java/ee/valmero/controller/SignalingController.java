/*
 * Passes a presence lookup for a set of contact ids to the signaling service, running the
 * subscription on the IO scheduler and delivering the list of presences on the Android main
 * thread.
 */
package ee.valmero.controller;

import ee.valmero.api.service.SignalingService;
import ee.valmero.model.ContactPresence;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class SignalingController {
    private static final String TAG = "SignalingController";

    private final SignalingService signalingService;

    public SignalingController(SignalingService signalingService) {
        this.signalingService = signalingService;
    }

    /**
     * The caller supplies the base URL, because this class does not extend BaseController and has
     * no getBaseUrl() to build it from.
     */
    public Observable<List<ContactPresence>> getUserPresence(String baseURL, String contactIds) {
        return signalingService.getUserPresence(baseURL, contactIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
