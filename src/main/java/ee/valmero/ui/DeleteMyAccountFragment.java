/*
 * Asks the user to confirm deleting their account. Decline pops back to the previous screen.
 * Accept disables itself and requests deletion through the user controller; on a successful
 * response it clears session data and navigates to login, popping the whole navigation graph. A
 * failed status or an error re-enables Accept so the user can retry. The stored subscription is
 * disposed in onDestroy.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Class representing Delete My Account fragment, providing a confirmation
 * mechanism for deleting an account.
 */
public class DeleteMyAccountFragment extends AbstractBaseFragment {

    private static final String TAG = "DeleteMyAccountFragment";
    /**
     * Holds the latest deletion request so onDestroy can dispose it before its callbacks run
     * against a destroyed view.
     */
    private DisposableObserver<?> subscription;

    public static DeleteMyAccountFragment newInstance() {
        return new DeleteMyAccountFragment();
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
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_my_account,
                container,
                false);

        // Bind to declineButton
        bindDeclineButton(view);

        // Bind to acceptButton
        bindAcceptButton(view);

        return view;
    }

    /**
     * Bind to Decline Button. Click action.
     * @param  view where the button is located.
     */
    private void bindDeclineButton(View view) {
        View declineButton = view.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(v -> {
            NavController navController = Navigation.findNavController(view);
            navController.popBackStack();
        });
    }

    /**
     * Bind to Accept Button. Click action.
     * @param  view where the button is located.
     */
    private void bindAcceptButton(View view) {
        View acceptButton = view.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(v -> {
            // The click stops here when disableCustomButton returns false. Otherwise the button
            // stays disabled until a failure re-enables it.
            if (!disableCustomButton(acceptButton)) return;

            // Request account deletion from the backend
            subscription = getUserController().deleteMyAccount()
                    .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            // A non-2xx status arrives through onNext, not onError, so it is
                            // checked here. A 500 response, for example, logs its code and
                            // re-enables Accept.
                            if (!response.isSuccessful()) {
                                enableCustomButton(acceptButton);
                                Log.d(TAG, "Delete failed with status " + response.code());
                                return;
                            }
                            Log.d(TAG, "Delete successful!");

                            // Let's clear user session data
                            getAuthController().clearDataAfterLogout();

                            // Move to the root of the navigation stack with login fragment
                            NavOptions newOptions = new NavOptions.Builder()
                                    .setPopUpTo(R.id.nav_graph, true)
                                    .build();
                            // popUpTo nav_graph with inclusive set to true removes every
                            // destination of the graph from the back stack, so Back from login
                            // cannot return to earlier screens.
                            Navigation.findNavController(view)
                                    .navigate(R.id.action_deleteMyAccountFragment_to_loginFragment,
                                            null,
                                            newOptions);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network failures end up here. Accept is re-enabled after the base
                            // observer's handling so another attempt is possible.
                            super.onError(e);
                            enableCustomButton(acceptButton);
                            Log.d(TAG, "Failed accepting invitation", e);
                        }
                    });
        });

    }

}
