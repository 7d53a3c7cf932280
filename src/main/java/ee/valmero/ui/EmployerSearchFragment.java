/*
 * Lets the user find an employer by name and then either link to it after a worker check or send
 * it a join request. Typing is debounced through a Handler: each edit clears the current selection
 * and reposts one delayed message, and a search runs only when that message fires, with
 * placeholder rows shown while loading or when nothing matches. Picking a real result decides,
 * from its config id and join-request flag, whether the add button with a consent checkbox or the
 * send button is offered. Both buttons validate the shared selection state, call the business
 * service, and pop back on success or show errorText on failure.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.BusinessClientSearchResult;
import ee.valmero.model.BusinessUserJoinRequest;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.model.enums.PlatformOrigin;
import ee.valmero.ui.components.EmployerSearchAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EmployerSearchFragment extends AbstractBaseFragment {

    private static final String TAG = "EmployerSearchFragment";

    /**
     * Debounce window in milliseconds: a search starts only after 300 ms pass without another
     * edit.
     */
    private static final long AUTO_COMPLETE_DELAY = 300L;
    /**
     * Message code used both to post and to cancel the pending search on searchHandler.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;

    private EmployerSearchAdapter searchAdapter;
    private Handler searchHandler;
    private TextView errorText;

    /**
     * Holds the latest add or send request; both buttons write to this one field, and onDestroy
     * disposes whatever it holds.
     */
    private DisposableObserver<?> subscription;
    /**
     * The current search call; a new search disposes it so an older response cannot replace newer
     * results.
     */
    private DisposableObserver<?> searchSubscription;

    private View clearSearch;
    private View addButton;
    private View sendButton;
    private View consentWorkerQuery;
    private CheckBox consentWorkerQueryCheckbox;

    /**
     * Set only by picking a result that has a positive config id or allows join requests, and
     * reset to null by clearSelectedEmployer.
     */
    private BusinessClientSearchResult selectedBusinessClient;

    public static EmployerSearchFragment newInstance() {
        return new EmployerSearchFragment();
    }

    @Override
    public void onDestroy() {
        // Drops a search still waiting in the debounce window so findEmployer is not called after
        // the fragment is destroyed.
        if (searchHandler != null) {
            searchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }
        if (subscription!=null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (searchSubscription!=null && !searchSubscription.isDisposed()) {
            searchSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_employer_search, container, false);

        AppCompatAutoCompleteTextView searchAutoComplete = view.findViewById(R.id.searchAutoComplete);
        initSearchView(searchAutoComplete);

        clearSearch = view.findViewById(R.id.clearSearch);
        clearSearch.setOnClickListener(v -> {
            // The resulting empty text also posts a debounce message, but the handler skips
            // searching when the field is empty.
            searchAutoComplete.setText(null);
            clearSelectedEmployer();
        });

        consentWorkerQuery = view.findViewById(R.id.consentWorkerQuery);
        consentWorkerQueryCheckbox = view.findViewById(R.id.consentWorkerQueryCheckbox);
        errorText = view.findViewById(R.id.errorText);

        // addButton and sendButton are assigned inside these binders, and clearSelectedEmployer
        // touches both, so it relies on them being bound before any text change.
        bindAddButton(view);
        bindBackButton(view);
        bindSendButton(view);

        return view;
    }

    /**
     * Returns the screen to its idle state: no selection, consent unchecked and hidden, send
     * hidden, add showing, error cleared.
     */
    private void clearSelectedEmployer() {
        selectedBusinessClient = null;
        consentWorkerQueryCheckbox.setChecked(false);
        consentWorkerQuery.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);

        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    private void initSearchView(AppCompatAutoCompleteTextView searchAutoComplete) {
        // The dropdown opens only after at least two characters are typed.
        searchAutoComplete.setThreshold(2);
        searchAdapter = new EmployerSearchAdapter(requireContext(), R.layout.list_item_employer_select);
        searchAutoComplete.setAdapter(searchAdapter);
        searchAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            BusinessClientSearchResult result = searchAdapter.getObject(position);
            // Placeholder rows from displayLoadingSearchResults and displayEmptySearchResults are
            // flagged as not real, so they fall to the else branch.
            if (result.isRealSearchResult()) {
                // A positive config id means the employer can be linked directly: the user must
                // tick consent and press add, which sends this id to checkWorker. For example, id
                // 5 shows the consent row, while null, 0 or -1 falls through to the join-request
                // check.
                if (result.getConfigId() != null && result.getConfigId() > 0L) {
                    errorText.setVisibility(View.GONE);
                    selectedBusinessClient = result;
                    consentWorkerQuery.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE); // nothing to send
                    addButton.setVisibility(View.VISIBLE);
                } else if (result.getAllowEmployeeJoinRequest() != null && result.getAllowEmployeeJoinRequest()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.employer_search_join_request));
                    selectedBusinessClient = result;
                    addButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.employer_search_no_integration));
                    sendButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }

                hideSoftKeyboard();
            } else {
                // Ignore the event as user selected dummy search result.
                searchAutoComplete.setText(null); // Clear text on dummy choose
            }
        });

        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.GONE);
                }

                // Any edit drops the previous selection and hides the consent and send controls.
                clearSelectedEmployer();

                // Removing the pending message before reposting restarts the 300 ms window, so
                // typing three letters quickly yields one search for the full text instead of
                // three.
                searchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                searchHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Built on the thread running onCreateView, so searches start on the main thread;
        // returning false lets the Handler's own handleMessage run as well, which does nothing by
        // default.
        searchHandler = new Handler(msg -> {
            // Reads the text when the message fires, not when it was edited, and skips the search
            // if the field has been emptied in the meantime.
            if (msg.what == TRIGGER_AUTO_COMPLETE && !TextUtils.isEmpty(searchAutoComplete.getText())) {
                findEmployer(searchAutoComplete.getText().toString());
            }
            return false;
        });
    }

    private void findEmployer(String name) {
        // Shows the loading placeholder at once, before the request is issued.
        displayLoadingSearchResults();
        if (searchSubscription!=null && !searchSubscription.isDisposed()) {
            searchSubscription.dispose();
        }
        // The user's origin is sent along with the name, and results are delivered on the main
        // thread because onNext updates the adapter.
        searchSubscription = getBusinessServiceController().findEmployer(name, getUserSession().getUser().getOrigin())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposeOnCompleteObserver<List<BusinessClientSearchResult>>() {
                @Override
                public void onNext(List<BusinessClientSearchResult> clients) {
                    // A null or empty list replaces the loading row with a single no-content
                    // placeholder.
                    if (clients != null && clients.size() > 0) {
                        searchAdapter.setData(clients);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        displayEmptySearchResults();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // After a failure the adapter keeps showing the loading placeholder.
                    super.onError(e);
                    Log.e(TAG, "Failed searching employers", e);
                }
            });
    }

    private void displayLoadingSearchResults() {
        BusinessClientSearchResult dummy = new BusinessClientSearchResult();
        dummy.setRealSearchResult(false);
        // A config id of -1 with realSearchResult false marks the loading row; the empty-result
        // row below uses 0 instead.
        dummy.setConfigId(-1L);
        searchAdapter.setData(Collections.singletonList(dummy));
        searchAdapter.notifyDataSetChanged();
    }

    private void displayEmptySearchResults() {
        BusinessClientSearchResult dummy = new BusinessClientSearchResult();
        dummy.setRealSearchResult(false);
        dummy.setConfigId(0L);
        dummy.setName(getString(R.string.no_content));
        searchAdapter.setData(Collections.singletonList(dummy));
        searchAdapter.notifyDataSetChanged();
    }

    private void bindAddButton(View view) {
        addButton = view.findViewById(R.id.addButton);
        addButton.setOnClickListener(v -> {
            errorText.setVisibility(View.GONE);
            // Checks run in order: a selection, then consent, then disableCustomButton must return
            // true before checkWorker is called; each failed check shows its own message.
            if (selectedBusinessClient == null) {
                errorText.setText(getString(R.string.employer_search_selection_required));
                errorText.setVisibility(View.VISIBLE);
                return;
            } else if (!consentWorkerQueryCheckbox.isChecked()) {
                errorText.setText(getString(R.string.employer_search_consent_required));
                errorText.setVisibility(View.VISIBLE);
                return;
            } else if (disableCustomButton(addButton)) {
                subscription = getBusinessServiceController().checkWorker(selectedBusinessClient.getConfigId())
                        .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                Log.d(TAG, "Worker found");
                                enableCustomButton(addButton);

                                // Only HTTP 200 counts as success; the screen pops back even when
                                // the body is missing, but the session changes only when parsing
                                // yields a session.
                                if (response.code() == 200) {
                                    if (response.body() != null) {
                                        UserSession newSession = JsonUtils.getObject(response.body().byteStream(), UserSession.class);
                                        if (newSession != null) {
                                            // Booking settings and wallet are cleared first, then
                                            // only the parent business user is copied from the
                                            // returned session into the stored one, which keeps
                                            // the rest of the current session.
                                            getBookingController().clearSettingsWithWallet();
                                            UserSession oldSession = getUserSession();
                                            oldSession.getUser().setParentBusinessUser(newSession.getUser().getParentBusinessUser());
                                            getAuthController().setUserSession(getActivity(), oldSession);
                                        }
                                    }
                                    Navigation.findNavController(view).popBackStack();
                                } else {
                                    errorText.setText(getString(R.string.employer_search_check_failed));
                                    errorText.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                enableCustomButton(addButton);
                                Log.d(TAG, "No work relation found", e);
                                errorText.setText(getString(R.string.employer_search_check_failed));
                                errorText.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
    }

    private void bindSendButton(View view) {
        sendButton = view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(v -> {
            errorText.setVisibility(View.GONE);
            if (selectedBusinessClient == null) {
                errorText.setText(getString(R.string.employer_search_selection_required));
                errorText.setVisibility(View.VISIBLE);
                return;
            } else if (disableCustomButton(sendButton)) {
                BusinessUserJoinRequest request = new BusinessUserJoinRequest();
                // The platform is sent as the enum constant's name, ANDROID.
                request.setPlatform(PlatformOrigin.ANDROID.name());
                // The employer is identified only by the result's business user id wrapped in a
                // User.
                request.setEmployer(new User(selectedBusinessClient.getBusinessUserId()));

                subscription = getBusinessServiceController().sendBusinessJoinRequest(request)
                        .subscribeWith(new DisposeOnCompleteObserver<BusinessUserJoinRequest>() {
                            @Override
                            public void onNext(BusinessUserJoinRequest response) {
                                Log.d(TAG, "Join request created");
                                enableCustomButton(sendButton);
                                // A created request returns to the previous screen; a failure
                                // keeps the user here with an error message.
                                Navigation.findNavController(view).popBackStack();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                enableCustomButton(sendButton);
                                Log.d(TAG, "Failed creating join request", e);
                                errorText.setText(getString(R.string.employer_search_join_request_failed));
                                errorText.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
    }
}
