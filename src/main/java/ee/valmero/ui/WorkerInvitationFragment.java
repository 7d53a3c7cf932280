/*
 * Shows a pending worker invitation from the session user's employer and lets the user accept or
 * decline it. Both buttons disable themselves, call the user controller, enable themselves again
 * on the result, and move on only on success. Accepting also records the employer as the user's
 * parent business and saves the session before navigation reads it. The single subscription field
 * holds the latest call so onDestroy can dispose it.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.BusinessUserWorker;
import ee.valmero.model.BusinessUserWorkerInvitation;
import ee.valmero.model.UserSession;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class WorkerInvitationFragment extends AbstractBaseFragment {

    private final static String TAG = WorkerInvitationFragment.class.getSimpleName();

    private DisposableObserver<?> subscription;

    public static WorkerInvitationFragment newInstance() {
        return new WorkerInvitationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a session user with a worker invitation, which StartFragment checks before
        // navigating here; the note about an existing employer appears only when the user already
        // has a parent business.
        View view = inflater.inflate(R.layout.fragment_worker_invitation, container, false);

        ((TextView) view.findViewById(R.id.infoText)).setText(
                getString(R.string.worker_invitation_info,
                        getUserSession().getUser().getWorkerInvitation().getEmployer().getBusinessName()));

        TextView existingRelation = view.findViewById(R.id.existingRelation);
        if (getUserSession().getUser().getParentBusinessUser() != null) {
            existingRelation.setText(getString(R.string.worker_invitation_existing,
                    getUserSession().getUser().getParentBusinessUser().getBusinessName()));
            existingRelation.setVisibility(View.VISIBLE);
        } else {
            existingRelation.setVisibility(View.GONE);
        }

        bindAcceptButton(view);
        bindDeclineButton(view);
        return view;
    }

    private void bindDeclineButton(View view) {
        View declineButton = view.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(item -> {
            // When disableCustomButton returns false the tap is ignored and no request is sent.
            if (!disableCustomButton(declineButton)) {
                return;
            }
            subscription = getUserController().declineWorkerInvitation(getUserSession().getUser().getWorkerInvitation()).subscribeWith(new DisposeOnCompleteObserver<BusinessUserWorkerInvitation>() {
                @Override
                public void onNext(BusinessUserWorkerInvitation worker) {
                    Log.d(TAG, "Invitation declined");
                    enableCustomButton(declineButton);
                    navigateToNextView(view);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    enableCustomButton(declineButton);
                    // On failure the button is enabled again and the user stays on this screen to
                    // try again.
                    Log.d(TAG, "Failed declining invitation", e);
                }
            });
        });
    }

    private void bindAcceptButton(View view) {
        View acceptButton = view.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(item -> {
            if (!disableCustomButton(acceptButton)) {
                return;
            }
            subscription = getUserController().acceptWorkerInvitation(getUserSession().getUser().getWorkerInvitation()).subscribeWith(new DisposeOnCompleteObserver<BusinessUserWorker>() {
                @Override
                public void onNext(BusinessUserWorker worker) {
                    Log.d(TAG, "Invitation accepted");
                    // Wallet-related booking settings are cleared and the employer is set as
                    // parent business before the session is saved, because navigateToNextView
                    // reads the session again to choose where to go.
                    getBookingController().clearSettingsWithWallet();
                    UserSession userSession = getUserSession();
                    userSession.getUser().setParentBusinessUser(worker.getEmployer());
                    getAuthController().setUserSession(getActivity(), userSession);
                    enableCustomButton(acceptButton);
                    navigateToNextView(view);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    enableCustomButton(acceptButton);
                    Log.d(TAG, "Failed accepting invitation", e);
                }
            });
        });
    }

    private void navigateToNextView(View view) {
        // Business service providers go to the instant request list
        if (isUserBusinessServiceProvider(getUserSession())) {
            // The inclusive pop to the target removes any copy of it already on the back stack, so
            // the new screen replaces it instead of stacking on top.
            NavOptions options = new NavOptions.Builder()
                    .setPopUpTo(R.id.bookingInstantRequestListFragment, true)
                    .build();
            Navigation.findNavController(view).navigate(R.id.action_workerInvitationFragment_to_bookingInstantRequestListFragment, null, options);
        } else {
            // Other users go to the services view
            NavOptions options = new NavOptions.Builder()
                    .setPopUpTo(R.id.servicesFragment, true)
                    .build();
            Navigation.findNavController(view).navigate(R.id.action_workerInvitationFragment_to_servicesFragment, null, options);
        }
    }

}
