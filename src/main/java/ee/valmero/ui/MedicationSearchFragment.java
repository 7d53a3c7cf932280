/*
 * Lets the user build a list of medications from a debounced autocomplete search and send it to
 * one user's chat, then go back to that chat. Each keystroke restarts a 300 ms timer on a Handler,
 * and when it fires a medication search fills the suggestion dropdown, cancelling any earlier
 * search still running. Picking a suggestion appends it to the recycler list. The send button
 * shares `selected` through the medication controller, shows a loading item while that runs, and
 * goes to the chat on success or restores the buttons on failure. The back button and system back
 * both reach the chat through the same navigation.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.navigation.NavOptions;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.DataSourcePaging;
import ee.valmero.model.Medication;
import ee.valmero.model.User;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.ui.adapters.MedicationShareAdapter;
import ee.valmero.ui.components.BaseRecyclerViewAdapter;
import ee.valmero.ui.components.BaseSearchRecyclerViewFragment;
import ee.valmero.ui.components.PharmacyMedicationSearchAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class MedicationSearchFragment extends BaseSearchRecyclerViewFragment<Medication> {

    private static final String TAG = MedicationSearchFragment.class.getSimpleName();
    /**
     * The message is keyed by this `what` value, so `removeMessages` clears only pending search
     * triggers.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    /**
     * Milliseconds of typing pause before a search starts.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;
    static final String ARG_USER_ID = "userId";

    /**
     * Stays null when the fragment has no arguments.
     */
    private Long userId;
    private DisposableObserver<?> subscription;
    /**
     * The list emitted by `getDataObservable` and passed to `shareProducts` when sending.
     */
    private List<Medication> selected = new ArrayList<>();
    /**
     * The in-flight suggestion search; only one is kept so a slower older query cannot overwrite
     * newer results.
     */
    private DisposableObserver<?> medicationSearchSubscription;
    private AppCompatAutoCompleteTextView medicationSearchAutoComplete;
    private View clearMedication;
    private PharmacyMedicationSearchAdapter medicationSuggestionAdapter;
    /**
     * Created in `initMedicationSearchView` on the thread running `onResume`, so its callback and
     * the searches it starts run there.
     */
    private Handler medicationSearchHandler;

    public MedicationSearchFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with `registerEventBus` in `onResume`, so events arrive only while the fragment is
        // resumed.
        unregisterEventBus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // `getLong` returns 0 when the key is absent from a non-null bundle.
            this.userId = getArguments().getLong(ARG_USER_ID);
        }

        // Handle back button press by navigating back to the chat with the user
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateToChat();
            }
        };

        // Passing the fragment as lifecycle owner keeps the callback active only while the
        // fragment is started, and removes it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    private void navigateToChat() {
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.chatHistoryFragment, false) // Pops all fragments until ChatHistoryFragment but does not remove it
                .build();
        // Opens the chat with `userId` through the chat-detail action, clearing the back stack
        // down to the chat history screen.
        this.getApplication().getChatController().selectChatByUser(this.getView(), new User(userId), null, false, null, R.id.action_medicationSearchFragment_to_chatDetailedViewFragment, navOptions);
    }

    @Override
    public BaseRecyclerViewAdapter<Medication> initDataAdapter(List<Medication> data) {
        return new MedicationShareAdapter(data, getActivity(), this.getApplication().getUserSession(), this.getApplication().getPicasso());
    }

    @Override
    protected void initPaging() {
        // Starts at page 1 with 40 items per page and a visible threshold of 20.
        this.paging = new DataSourcePaging(1);
        this.paging.setPageSize(40L);
        this.paging.setVisibleThreshold(20);
    }

    @Override
    public Observable<List<Medication>> getDataObservable(boolean reload) {
        // Emits the current `selected` list whatever `reload` is.
        return Observable.just(selected);
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.medication_list_swipe_refresh_layout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.medication_list_container;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_medication_search;
    }

    @Override
    protected void onEmptyList() {
        super.onEmptyList();
    }

    @Override
    public void onDestroy() {
        if (this.medicationSearchHandler != null) {
            // Drops a pending search trigger so `findMedication` is not called after the fragment
            // is destroyed.
            this.medicationSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }
        if (this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
        if (this.medicationSearchSubscription != null && !this.medicationSearchSubscription.isDisposed()) {
            this.medicationSearchSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        View view = this.requireView();
        if (this.isFragmentFocused()) {
            reloadData();
            TextInputEditText searchText = view.findViewById(R.id.searchText);
            if (searchText != null) {
                this.configureSearchView(searchText);
            }
        }

        View backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> navigateToChat());
        medicationSearchAutoComplete = view.findViewById(R.id.medicationSearchAutoComplete);
        initMedicationSearchView(medicationSearchAutoComplete);
        clearMedication = view.findViewById(R.id.clearMedication);
        clearMedication.setOnClickListener(v -> {
            medicationSearchAutoComplete.setText(null);
            this.hideSoftKeyboard();
        });
        View loadingItem = view.findViewById(R.id.loadingItem);
        View sendButton = view.findViewById(R.id.sendButton);
        // Hides send and back before starting the share, so a second tap cannot start another
        // share while one runs.
        sendButton.setOnClickListener(v -> {
            sendButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            loadingItem.setVisibility(View.VISIBLE);
            if (!selected.isEmpty()) {
                // A share still in flight is not restarted; the buttons are only restored.
                if (subscription == null || subscription.isDisposed()) {
                    subscription = this.getApplication().getMedicationController().shareProducts(userId, selected).subscribeWith(new DisposeOnCompleteObserver<ChatPost>() {
                        @Override
                        public void onNext(@NonNull ChatPost chatPost) {
                            // Leaving for the chat replaces the loading state, so the buttons are
                            // not restored here.
                            navigateToChat();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            super.onError(e);
                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                            enableButtons(loadingItem, sendButton, backButton);
                        }
                    });
                } else {
                    this.enableButtons(loadingItem, sendButton, backButton);
                }
            } else {
                this.enableButtons(loadingItem, sendButton, backButton);
            }
        });
    }

    private void initMedicationSearchView(AppCompatAutoCompleteTextView medicationSearchAutoComplete) {
        // The dropdown may appear after a single typed character.
        medicationSearchAutoComplete.setThreshold(1);
        medicationSearchAutoComplete.setAdapter(medicationSuggestionAdapter = new PharmacyMedicationSearchAdapter(getContext(), getPicasso(), R.layout.list_item_medication_dropdown_select));
        medicationSearchAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            Medication medication = medicationSuggestionAdapter.getObject(position);
            // Picks come from the suggestion adapter's current data at the clicked position and
            // are added to the recycler adapter.
            this.dataAdapter.addLast(medication);
            this.dataAdapter.notifyDataSetChanged();
            // Clearing the text also fires `onTextChanged`, which hides the clear button and
            // schedules a trigger that finds empty text and does nothing.
            medicationSearchAutoComplete.setText(null);
            this.hideSoftKeyboard();
        });
        medicationSearchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearMedication.setVisibility(View.VISIBLE);
                } else {
                    clearMedication.setVisibility(View.GONE);
                }
                // user is typing: reset already started timer (if existing)
                medicationSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                // Example: typing "asp" with keys 100 ms apart schedules three triggers, but each
                // removes the one before, so a single search for "asp" runs 300 ms after the last
                // key.
                medicationSearchHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher reads the field on each change, so assigning the Handler after adding the
        // watcher works as long as no text change happens in between.
        this.medicationSearchHandler = new Handler(message -> {
            // Empty text is ignored, so clearing the field never starts a search.
            if (message.what == TRIGGER_AUTO_COMPLETE && !TextUtils.isEmpty(medicationSearchAutoComplete.getText())) {
                findMedication(medicationSearchAutoComplete.getText().toString());
            }
            // Returning false lets the Handler's own `handleMessage` run as well.
            return false;
        });
    }

    private void findMedication(String text) {
        // Cancels the previous query before starting the new one, so its late results cannot
        // replace the newer ones.
        if (this.medicationSearchSubscription != null && !this.medicationSearchSubscription.isDisposed()) {
            this.medicationSearchSubscription.dispose();
        }
        this.medicationSearchSubscription = this.getApplication().getMedicationController().searchMedication(text, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposeOnCompleteObserver<List<Medication>>() {
                    @Override
                    public void onNext(List<Medication> response) {
                        MedicationSearchFragment.this.medicationSuggestionAdapter.setData(response);
                        medicationSuggestionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed finding medication", e);
                    }
                });
    }

    /**
     * Undoes the loading state set by the send button.
     */
    private void enableButtons(View loadingItem, View sendButton, View backButton) {
        loadingItem.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isEmptySearchSupported() {
        // Tells the base fragment to accept a search with empty text.
        return true;
    }
}
