/*
 * Shows whether the signed-in user's meditation add-on is available or active and lets them switch
 * it on or off. onResume asks the business service for the current status and sets the status
 * text, success text, store link and a single action button whose label and click handler depend
 * on the answer. That button routes to activateButtonPressed or deactivateButtonPressed, and each
 * successful response points the button at the opposite action, so the two methods alternate. The
 * views bound in onCreateView are shared by all three response handlers, and the held
 * subscriptions are disposed in onDestroy.
 */
package ee.valmero.ui.meditation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.valmero.R;
import ee.valmero.model.SynctuitionResponse;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class MeditationAddOnStatusFragment extends AbstractBaseFragment {

    private View playStore;
    private TextView successInfo;
    private TextView statusInfo;
    private TextView addOnActionButton;
    private TextView introText;
    private TextView guide1;
    private TextView guide2;
    private TextView guide3;
    /**
     * Reassigned on each onResume; onDestroy disposes whichever status check is held at that
     * point.
     */
    private DisposableObserver<?> statusCheckSubscription;
    /**
     * Holds the latest activate or deactivate request, since both methods store their subscription
     * here.
     */
    private DisposableObserver<?> activateSubscription;

    public static final String TAG = "MeditationAddOnStatusFragment";

    public MeditationAddOnStatusFragment() {
    }

    public static MeditationAddOnStatusFragment newInstance() {
        return new MeditationAddOnStatusFragment();
    }

    @Override
    public void onDestroy() {
        // Disposing stops these observers from receiving further results after the fragment is
        // destroyed, so they no longer update its views.
        if (statusCheckSubscription != null && !statusCheckSubscription.isDisposed()) statusCheckSubscription.dispose();
        if (activateSubscription != null && !activateSubscription.isDisposed()) activateSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meditation_add_on_status, container, false);
        introText = (TextView) v.findViewById(R.id.introText);
        guide1 = (TextView) v.findViewById(R.id.guide1);
        guide2 = (TextView) v.findViewById(R.id.guide2);
        guide3 = (TextView) v.findViewById(R.id.guide3);
        statusInfo = (TextView) v.findViewById(R.id.statusInfo);
        successInfo = (TextView) v.findViewById(R.id.successInfo);
        addOnActionButton = (TextView) v.findViewById(R.id.addOnActionButton);
        // Kept as a field because the response handlers show or hide this link depending on the
        // returned status.
        playStore = v.findViewById(R.id.playStore);
        playStore.setOnClickListener(view -> openPlayStore());
        bindBackButton(v);
        return v;
    }

    private void activateButtonPressed() {
        // Disabled until the request finishes so repeated taps do not send duplicate activations.
        // Every path re-enables it, also where it is hidden, so a later status check shows a
        // working button.
        disableCustomButton(addOnActionButton);

        activateSubscription = getBusinessServiceController().activateMindfulnessAddOn()
                .subscribeWith(new DisposeOnCompleteObserver<SynctuitionResponse>() {
                    @Override
                    public void onNext(SynctuitionResponse synctuitionResponse) {
                        Log.d(TAG, "Synctuition activation status: " + synctuitionResponse.getStatus());
                        // Comparing against the constant first means a null status falls through
                        // to the final else instead of throwing.
                        if ("ACTIVATED".equals(synctuitionResponse.getStatus())) {
                            successInfo.setText(getString(R.string.meditation_add_on_active, getUserSession().getUser().getEmail()));
                            successInfo.setVisibility(View.VISIBLE);
                            statusInfo.setVisibility(View.GONE);
                            // Turns the same button into a deactivate control, so its next tap
                            // runs deactivateButtonPressed.
                            addOnActionButton.setText(R.string.meditation_deactivate_button);
                            addOnActionButton.setOnClickListener(view -> deactivateButtonPressed());
                            addOnActionButton.setVisibility(View.VISIBLE);
                            enableCustomButton(addOnActionButton);
                            playStore.setVisibility(View.VISIBLE);
                        } else if ("NO_USER".equals(synctuitionResponse.getStatus())) {
                            introText.setVisibility(View.GONE);
                            statusInfo.setText(getString(R.string.meditation_no_partner_account, getUserSession().getUser().getEmail()));
                            statusInfo.setVisibility(View.VISIBLE);
                            enableCustomButton(addOnActionButton);
                            addOnActionButton.setVisibility(View.GONE);
                            guide1.setVisibility(View.VISIBLE);
                            guide2.setVisibility(View.VISIBLE);
                            guide2.setText(getString(R.string.meditation_no_partner_account_step_2, getUserSession().getUser().getEmail()));
                            guide3.setVisibility(View.VISIBLE);
                            playStore.setVisibility(View.VISIBLE);
                        } else {
                            statusInfo.setVisibility(View.GONE);
                            enableCustomButton(addOnActionButton);
                            addOnActionButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are handled like an unknown status: the button is hidden but left
                        // enabled for a later status check.
                        super.onError(e);

                        statusInfo.setVisibility(View.GONE);
                        enableCustomButton(addOnActionButton);
                        addOnActionButton.setVisibility(View.GONE);
                    }
                });
    }

    private void deactivateButtonPressed() {
        disableCustomButton(addOnActionButton);

        // Reuses activateSubscription, replacing any earlier activate request's observer, so
        // onDestroy disposes whichever request ran last.
        activateSubscription = getBusinessServiceController().deactivateMindfulnessAddOn()
                .subscribeWith(new DisposeOnCompleteObserver<SynctuitionResponse>() {
                    @Override
                    public void onNext(SynctuitionResponse synctuitionResponse) {
                        Log.d(TAG, "Synctuition activation status: " + synctuitionResponse.getStatus());
                        // Only DEACTIVATED switches the screen back to the not-activated state;
                        // every other answer hides the button.
                        if ("DEACTIVATED".equals(synctuitionResponse.getStatus())) {
                            successInfo.setVisibility(View.GONE);
                            statusInfo.setText(getString(R.string.meditation_add_on_not_activated, getUserSession().getUser().getEmail()));
                            statusInfo.setVisibility(View.VISIBLE);
                            addOnActionButton.setText(R.string.meditation_activate_button);
                            // Swaps the button back to activation, closing the loop with
                            // activateButtonPressed.
                            addOnActionButton.setOnClickListener(view -> activateButtonPressed());
                            addOnActionButton.setVisibility(View.VISIBLE);
                            enableCustomButton(addOnActionButton);
                            // The store link is hidden because the add-on is no longer active.
                            playStore.setVisibility(View.GONE);
                        } else {
                            statusInfo.setVisibility(View.GONE);
                            enableCustomButton(addOnActionButton);
                            addOnActionButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        statusInfo.setVisibility(View.GONE);
                        enableCustomButton(addOnActionButton);
                        addOnActionButton.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen from the store or elsewhere re-reads
        // the status.
        statusCheckSubscription = getBusinessServiceController().checkMindfulnessAddOn()
                .subscribeWith(new DisposeOnCompleteObserver<SynctuitionResponse>() {
                    @Override
                    public void onNext(SynctuitionResponse synctuitionResponse) {
                        Log.d(TAG, "Synctuition status: " + synctuitionResponse.getStatus());

                        // EMPLOYER_HAS_NO_ADD_ON leaves the user nothing to activate, so the click
                        // handler is cleared as well as the button being hidden.
                        if ("EMPLOYER_HAS_NO_ADD_ON".equals(synctuitionResponse.getStatus())) {
                            statusInfo.setText(getString(R.string.meditation_not_activated_by_employer));
                            statusInfo.setVisibility(View.VISIBLE);
                            addOnActionButton.setOnClickListener(null);
                            addOnActionButton.setVisibility(View.GONE);
                        } else if ("ADD_ON_NOT_ACTIVE".equals(synctuitionResponse.getStatus())) {
                            statusInfo.setText(getString(R.string.meditation_add_on_not_activated, getUserSession().getUser().getEmail()));
                            statusInfo.setVisibility(View.VISIBLE);
                            addOnActionButton.setOnClickListener(view -> activateButtonPressed());
                            addOnActionButton.setVisibility(View.VISIBLE);
                        } else if ("EXISTS".equals(synctuitionResponse.getStatus())) {
                            statusInfo.setVisibility(View.GONE);
                            successInfo.setText(getString(R.string.meditation_add_on_active, getUserSession().getUser().getEmail()));
                            successInfo.setVisibility(View.VISIBLE);
                            playStore.setVisibility(View.VISIBLE);
                            addOnActionButton.setText(R.string.meditation_deactivate_button);
                            addOnActionButton.setOnClickListener(view -> deactivateButtonPressed());
                            addOnActionButton.setVisibility(View.VISIBLE);
                        } else if ("ACTIVATED".equals(synctuitionResponse.getStatus())) {
                            statusInfo.setVisibility(View.GONE);
                            addOnActionButton.setText(R.string.meditation_deactivate_button);
                            addOnActionButton.setOnClickListener(view -> deactivateButtonPressed());
                            addOnActionButton.setVisibility(View.VISIBLE);
                        } else {
                            statusInfo.setVisibility(View.GONE);
                            addOnActionButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        statusInfo.setVisibility(View.GONE);
                        addOnActionButton.setVisibility(View.GONE);
                    }
                });
    }


    private void openPlayStore() {
        try {
            // The market: URI opens the store app directly; when no activity can handle it, the
            // resulting ActivityNotFoundException triggers the https fallback, which a browser can
            // open.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.synctuition.synctuition")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.synctuition.synctuition")));
        }
    }
}
