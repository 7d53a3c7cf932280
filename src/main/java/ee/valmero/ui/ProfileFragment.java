/*
 * Builds the profile screen from the session user: picture, name and email, plus which action rows
 * show and where they lead. Row visibility depends on the user's business type, parent business
 * user, origin and personal code, and the package row also depends on the business wallets or a
 * loaded package list. Three RxJava requests (logout, package list, incomplete insurance policy
 * users) are held in fields and disposed in onDestroy. onResume redirects to an attention screen
 * when incomplete policy users are found, and caches them on the user controller.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.controller.UserController;
import ee.valmero.model.BusinessClientWalletTypeMapping;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.model.enums.BusinessUserType;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ProfileFragment extends AbstractBaseFragment {
    private static final String TAG = "ProfileFragment";

    /**
     * Set when logout is tapped; its callbacks finish logout whether the server call succeeds or
     * fails.
     */
    private DisposableObserver<?> logoutSubscription;
    /**
     * Set only when the package list is not yet cached and no business wallet exists for the key.
     */
    private DisposableObserver<?> elisaPackagesSubscription;
    /**
     * Reassigned each time onResume runs the incomplete policy check.
     */
    private DisposableObserver<?> insuranceSubscription;

    @Override
    public void onDestroy() {
        if(elisaPackagesSubscription != null && !elisaPackagesSubscription.isDisposed()) {
            elisaPackagesSubscription.dispose();
        }
        if(logoutSubscription != null && !logoutSubscription.isDisposed()) {
            logoutSubscription.dispose();
        }
        if(insuranceSubscription != null && !insuranceSubscription.isDisposed()) {
            insuranceSubscription.dispose();
        }
        super.onDestroy();
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        loadProfilePicture(view);

        loadProfileTexts(view);

        bindLogoutButtonAction(view);

        bindGenericButtons(view);

        bindEmployerViews(view);

        bindDeleteMyAccountViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller's list is stored only when a fetch returns a non-empty result, so an
        // empty or failed result leaves it null and the check runs again on every resume.
        if(getUserController().getIncompletePolicyUsers() == null) {
            checkPolicyUserAttentionRequired();
        }
    }

    private void checkPolicyUserAttentionRequired() {
        insuranceSubscription = getUserController().getIncompleteInsurancePolicyUsers()
                .subscribeWith(new DisposeOnCompleteObserver<List<PolicyUser>>() {
                    @Override
                    public void onNext(List<PolicyUser> result) {
                        // getView can be null if the reply arrives after the view is gone. Only a
                        // non-empty list is cached and causes navigation.
                        if (result != null && result.size() > 0 && getView() != null) {
                            getUserController().setIncompletePolicyUsers(result);
                            Navigation.findNavController(getView()).navigate(R.id.action_profileFragment_to_insuranceAttentionRequiredFragment, null, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed getting incomplete policy user data", e);
                    }
                });
    }

    private void loadElisaPackages(final View view) {
        elisaPackagesSubscription = getBusinessServiceController().getBusinessWallets("Elisa")
                .subscribeWith(new DisposeOnCompleteObserver<List<BusinessClientWalletTypeMapping>>() {
                    @Override
                    public void onNext(List<BusinessClientWalletTypeMapping> result) {
                        // The list is cached on the controller before the row is drawn; when it is
                        // non-null, bindElisaPackageButton reuses it next time instead of fetching
                        // again.
                        getBusinessServiceController().setElisaPackages(result);
                        initActivatePackageViews(result, view, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Three outcomes: alreadyActivated wins whatever the list holds and shows the row with a
     * toast; otherwise a null or empty list hides the row and its divider; otherwise the row opens
     * the package picker.
     */
    private void initActivatePackageViews (List<BusinessClientWalletTypeMapping> packageMapping, final View view, boolean alreadyActivated) {
        View activatePackageButton = view.findViewById(R.id.activatePackageButton);
        View activatePackageDivider = view.findViewById(R.id.activatePackageDivider);

        if (alreadyActivated) {
            activatePackageButton.setVisibility(View.VISIBLE);
            activatePackageDivider.setVisibility(View.VISIBLE);
            activatePackageButton.setOnClickListener(v -> {
                Toast.makeText(getActivity(), R.string.package_already_activated, Toast.LENGTH_SHORT).show();
            });

        } else if(packageMapping == null || packageMapping.isEmpty()) {
            activatePackageButton.setVisibility(View.GONE);
            activatePackageDivider.setVisibility(View.GONE);
        } else {
            activatePackageButton.setVisibility(View.VISIBLE);
            activatePackageDivider.setVisibility(View.VISIBLE);
            activatePackageButton.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_elisaPackagePickerFragment, null, null);
            });
        }
    }

    private void loadProfilePicture(View view) {
        ImageView profileImage = view.findViewById(R.id.profileImage);

        // The thumbnail URL is preferred over the file URL. A value starting with "http" (which
        // includes "https") loads as a remote URL and any other value as a local file path. With
        // neither set, nothing is loaded and the layout's own image stays.
        if (getUserSession() != null && getUser() != null) {
            if (getUser().getThumbnailUrl() != null) {
                if (getUser().getThumbnailUrl().startsWith("http")) {
                    getPicasso().load(getUser().getThumbnailUrl()).placeholder(R.drawable.profile_placeholder).into(profileImage);
                } else {
                    getPicasso().load(new File(getUser().getThumbnailUrl())).placeholder(R.drawable.profile_placeholder).into(profileImage);
                }
            } else if (getUser().getFileUrl() != null) {
                if (getUser().getFileUrl().startsWith("http")) {
                    getPicasso().load(getUser().getFileUrl()).placeholder(R.drawable.profile_placeholder).into(profileImage);
                } else {
                    getPicasso().load(new File(getUser().getFileUrl())).placeholder(R.drawable.profile_placeholder).into(profileImage);
                }
            }
        }
    }

    /**
     * Assumes getUserSession is non-null; callers check that first.
     */
    private User getUser() {
        return getUserSession().getUser();
    }

    private void loadProfileTexts(View view) {
        if (getUserSession() != null && getUser() != null) {
            // The name is set only when both parts are present, but the email is set whenever
            // there is a user, even if it is null.
            if (getUser().getFirstname() != null && getUser().getLastname() != null) {
                TextView profileName = view.findViewById(R.id.profileName);
                profileName.setText(String.format("%s %s", getUser().getFirstname(), getUser().getLastname()));
            }

            TextView profileEmail = view.findViewById(R.id.profileEmail);
            profileEmail.setText(getUser().getEmail());
        }
    }

    private void bindLogoutButtonAction(final View view) {
        final View logoutButton = view.findViewById(R.id.profileLogoutButton);
        final View profileContent = view.findViewById(R.id.profileContent);

        logoutButton.setOnClickListener(v -> {
            // Hiding the button and the content at once keeps a second tap from starting another
            // logout while the request runs.
            logoutButton.setVisibility(View.INVISIBLE);
            final View mainContainer = profileContent;
            mainContainer.setVisibility(View.INVISIBLE);

            // Wallet-bound booking settings are cleared before the server call, so they are gone
            // even if logout fails.
            getBookingController().clearSettingsWithWallet();

            String deviceId = UserController.getDeviceId(requireContext());
            logoutSubscription = getAuthController().logout(deviceId)
                    .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            // Success and error both end in the same local logout, so data is
                            // cleared and login shown either way.
                            logout(view);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            logout(view);
                        }

                        private void logout(final View view) {
                            getAuthController().clearDataAfterLogout();

                            NavOptions navOptions = new NavOptions.Builder()
                                    .setPopUpTo(R.id.nav_graph, true)
                                    .build();

                            Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_loginFragment, null, navOptions);
                        }
                    });

        });
    }

    private void bindGenericButtons( final View view) {
        View editProfileButton = view.findViewById(R.id.profileEditButton);
        editProfileButton.setOnClickListener(v -> {
            Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_profileEditFragment, null, null);
        });

        final View divider1 = view.findViewById(R.id.divider1);
        final View discountActivationButton = view.findViewById(R.id.discountActivationButton);
        final View divider2 = view.findViewById(R.id.divider2);
        final View discountSharingButton = view.findViewById(R.id.discountSharingButton);
        final View divider3 = view.findViewById(R.id.divider3);
        final View changePasswordButton = view.findViewById(R.id.changePasswordButton);
        final View divider4 = view.findViewById(R.id.divider4);
        final View personalInsuranceButton = view.findViewById(R.id.personalInsuranceButton);
        final View divider5 = view.findViewById(R.id.divider5);
        View legalInfoButton = view.findViewById(R.id.legalButton);
        legalInfoButton.setOnClickListener(v -> {
            Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_legalInfoFragment, null, null);
        });

        // Service providers get the discount, sharing and insurance rows and their dividers
        // hidden, and the package row is never bound. Every other user gets listeners, visible
        // rows and the package check.
        if (getUserSession() != null && getUser() != null && getUser().getBusinessUserType() == BusinessUserType.SERVICE_PROVIDER) {
            divider1.setVisibility(View.GONE);
            discountActivationButton.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            discountSharingButton.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            personalInsuranceButton.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
        } else {
            discountActivationButton.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_discountActivationFragment, null, null);
            });

            discountSharingButton.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_discountSharingFragment, null, null);
            });

            personalInsuranceButton.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_personalInsuranceFragment, null, null);
            });

            divider2.setVisibility(View.VISIBLE);
            discountActivationButton.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            discountSharingButton.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            personalInsuranceButton.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
            bindElisaPackageButton(view);
        }

        //valmero.ee users with a personal code can't change their password
        String userOrigin = "valmero.ee";
        // With no session user the default origin stays, but userHasPersonalCode stays false, so
        // the change-password row is shown.
        boolean userHasPersonalCode = false;

        if (getUserSession() != null && getUser() != null) {
            userOrigin = getUser().getOrigin();
            userHasPersonalCode = getUser().getPersonalCode() != null && !getUser().getPersonalCode().isEmpty();
        }

        // Example: default origin with a non-empty personal code hides the row; default origin
        // with an empty code, or any other origin with a code, shows it.
        boolean isUserFromDefaultSite = "valmero.ee".equals(userOrigin) && userHasPersonalCode;

        if(isUserFromDefaultSite) {
            changePasswordButton.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
        }
        else {
            changePasswordButton.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_changePasswordFragment, null, null);
            });

            // divider3 is made visible here too, so a service provider who may change a password
            // still sees it even though the branch above hid it.
            divider3.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An existing business wallet for the key shows the row with the activated toast. Otherwise a
     * cached package list is drawn at once, and with no cache the list is fetched first.
     */
    private void bindElisaPackageButton(View view) {
        if(getBookingController().hasBusinessWallet("Elisa")) {
            initActivatePackageViews(null, view, true);
        } else {
            if(getBusinessServiceController().getElisaPackages() == null) {
                loadElisaPackages(view);
            } else {
                initActivatePackageViews(getBusinessServiceController().getElisaPackages(), view, false);
            }
        }
    }

    private void bindEmployerViews(final View view) {
        final TextView workerInfoText = view.findViewById(R.id.workerInfo);
        final TextView employerSearchButton = view.findViewById(R.id.employerSearchButton);
        final View employerSearchDivider = view.findViewById(R.id.employerSearchDivider);

        UserSession userSession = getUserSession();
        User user = null;
        if(userSession != null) {
            user = userSession.getUser();
        }

        // The employer line needs a parent business user with a non-null business name; otherwise
        // the employer search row and its divider show instead.
        if(user != null && user.getParentBusinessUser() != null && user.getParentBusinessUser().getBusinessName() != null) {
            workerInfoText.setText(getString(R.string.profile_current_employer, user.getParentBusinessUser().getBusinessName()));
            workerInfoText.setVisibility(View.VISIBLE);
            employerSearchButton.setVisibility(View.GONE);
            employerSearchDivider.setVisibility(View.GONE);
        } else {
            employerSearchButton.setOnClickListener(
                    v -> Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_employerSearchFragment)
            );
            workerInfoText.setVisibility(View.GONE);
            employerSearchButton.setVisibility(View.VISIBLE);
            employerSearchDivider.setVisibility(View.VISIBLE);
        }
    }

    private void bindDeleteMyAccountViews(final View view) {
        UserSession userSession = getUserSession();
        User user = null;
        if(userSession != null) {
            user = userSession.getUser();
        }

        TextView deleteMyAccountButton = view.findViewById(R.id.deleteMyAccountButton);
        View divider6 = view.findViewById(R.id.divider6);

        // The delete row is offered only to users without a parent business user. When it is
        // hidden, divider6 still shows for service providers and is hidden for everyone else.
        if(user != null && user.getParentBusinessUser() == null) {
            deleteMyAccountButton.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_profileFragment_to_deleteMyAccountFragment);
            });
            deleteMyAccountButton.setVisibility(View.VISIBLE);
            divider6.setVisibility(View.VISIBLE);
        }
        else {
            deleteMyAccountButton.setVisibility(View.GONE);

            if (getUserSession() != null && getUser() != null && getUser().getBusinessUserType() == BusinessUserType.SERVICE_PROVIDER) {
                divider6.setVisibility(View.VISIBLE);
            } else {
                divider6.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }
}
