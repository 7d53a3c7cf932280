/*
 * Lets the signed-in user edit their profile (name, e-mail, phone with country dial code, app
 * language and picture) and manage phone verification, two-factor and TOTP sign-in, chat
 * notifications and, before sign-up completes, the required consents. onCreateView reads the
 * session's User, fills the fields and wires validators and change watchers into three id-keyed
 * maps. The update button consults those maps before it chains an e-mail availability check, the
 * user update and then a reload or onward navigation. Each server call is an Rx observer kept in a
 * field and disposed in onDestroy, and upload progress arrives over the event bus only while the
 * fragment is resumed.
 */
package ee.valmero.ui;

import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Subscribe;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.database.AppDatabase;
import ee.valmero.model.Country;
import ee.valmero.model.MediaFile;
import ee.valmero.model.UploadData;
import ee.valmero.model.User;
import ee.valmero.model.UserGeneralConsent;
import ee.valmero.model.UserSession;
import ee.valmero.model.chat.ChatNotificationStatus;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.model.enums.PostType;
import ee.valmero.model.enums.UploadDetailItemType;
import ee.valmero.model.enums.UploadHistoryItemStatus;
import ee.valmero.model.enums.UserGroupType;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.upload.UploadConfiguration;
import ee.valmero.model.upload.UploadDetailData;
import ee.valmero.model.upload.UploadDetailItem;
import ee.valmero.model.upload.UploadHistoryItem;
import ee.valmero.services.UploadService;
import ee.valmero.ui.components.CountryPhoneCodeDropDownListAdapter;
import ee.valmero.ui.components.LanguageSpinnerFactory;
import ee.valmero.ui.upload.UploadTypePickerActivity;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.ImageUtil;
import ee.valmero.utils.MediaScanUtil;
import ee.valmero.utils.StringUtil;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * The session, the user, booking and auth controllers, getPicasso, getApplication and the locale
 * helpers used throughout are inherited from AbstractBaseFragment.
 */
public class ProfileEditFragment extends AbstractBaseFragment {

    private static final String TAG = ProfileEditFragment.class.getSimpleName();
    /**
     * Upload ids are the current local time written as 14 digits and parsed as a long in
     * processFileUri, so two pictures picked within the same second get the same id; this one
     * formatter instance is shared by every caller.
     */
    public static final SimpleDateFormat POST_UPLOAD_ID_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final String EMAIL_INPUT_TYPE = "email";
    private static final String PHONE_INPUT_TYPE = "phone";
    private static final String NUMBER_INPUT_TYPE = "number";
    /**
     * Labels for the authenticator choice dialog; in showTotpAppChooserDialog index 1 maps to the
     * second package name and any other index to the first.
     */
    String[] totpApps = { "Google Authenticator", "Microsoft Authenticator" };
    private ImageView profileImage;
    private ProgressBar uploadProgressBar;
    private View updateButton;
    private View bottomUpdateButton;
    private View cancelButton;
    private View progressBar;
    private View progressContainer;
    private View profileContent;
    /**
     * View id to current validity. The update button blocks only on entries whose value is false,
     * so a field with no entry counts as valid; addValidator adds an entry up front only when the
     * field starts empty.
     */
    private Map<Integer, AtomicBoolean> validator = new HashMap<>();
    /**
     * Baseline text per view id, captured when the fields are filled; checkValueChanges compares
     * updatedValues against it to decide whether the update buttons show.
     */
    private Map<Integer, String> originalValues = new HashMap<>();
    /**
     * Latest text per view id as reported by the change watchers and the language spinner; its
     * language entry is also what the update click copies into the user.
     */
    private Map<Integer, String> updatedValues = new HashMap<>();

    /**
     * Stays true for business service providers, because onCreateView reads the real flag only for
     * other users; it decides consent handling in updateUser and whether a language pick is
     * applied instantly.
     */
    private boolean signUpCompleted = true;
    private LinearLayout phoneEditLinearLayout;
    private TextView verificationCodeInfo;

    private TextView verificationSuccessfullyInfo;
    private TextView enableSuccessfully2FaAuth;
    private TextView enableSuccessfullyTotpAuth;
    private TextView disableSuccessfully2FaAuth;
    private TextView disableSuccessfullyTotpAuth;

    private TextInputEditText verificationCodeText;
    private TextInputLayout verificationCodeLayout;
    private TextInputLayout totpVerificationCodeLayout;
    private TextInputEditText totpVerificationCodeText;
    private TextView totpVerificationCodeInfo;
    private TextView generateNewVerificationCode;

    private View verifyPhoneNumberButton;
    private View verifyButton;
    private View resendButton;
    private View submitButton;
    private View submit2faButton;
    private View submitTotpButton;
    private TextView wrongVerificationCode;
    private TextView wrongTotpVerificationCode;
    /**
     * Only the timer from the latest code request is kept; cancelTimer stops it after a successful
     * validation and in onDestroy.
     */
    private CountDownTimer cTimer = null;
    private CheckBox twoFaEnableCheckbox;
    private CheckBox totpEnableCheckbox;
    /**
     * These three flags start from the User in loadUserVerificationLayout and are changed by the
     * answers of the server calls below.
     */
    private boolean is2faEnabled;
    private boolean isTotpEnabled;
    private boolean isPhoneVerified;
    private TextView verifyPhoneNumberInfo;
    private TextView installAppInfo;

    /**
     * Stays -1 until initCountryCode finds a match; bindCountryDropDown passes it to the spinner,
     * so loadProfileTexts has to run before that.
     */
    private int selectedCountryPosition = -1;
    private Country selectedCountry = null;
    /**
     * Phone number with the selected country's dial-code digits removed by initPhoneNumber; it is
     * both the field text and its baseline.
     */
    private String selectedPhone = null;

    private CheckBox chatNotificationEnableCheckbox;
    private TextView enableSuccessfullyChatNotification;
    private TextView disableSuccessfullyChatNotification;
    private boolean isChatNotificationEnabled;
    private View submitChatNotificationButton;
    /**
     * Starts true but is replaced by the server's global setting before
     * loadUserChatNotificationLayout reads it; when false, the checkbox gets no listeners.
     */
    private boolean isChatNotificationEnabledGlobally = true;

    // Consents
    private CheckBox tosAndPrivacyPolicyConsent;
    private CheckBox dataStorageTimeConsent;
    private CheckBox dataSharingConsent;

    /**
     * One field per kind of server call so onDestroy can dispose whatever is still running; each
     * new call of the same kind replaces the stored observer.
     */
    private DisposableObserver<?> updateSubscription;
    private DisposableObserver<?> uploadSubscription;
    private DisposableObserver<?> emailCheckSubscription;
    private DisposableObserver<?> consentsSubscription;
    private DisposableObserver<?> consentsAcceptSubscription;
    private DisposableObserver<?> enableTotpAuthSubscription;
    private DisposableObserver<?> generateSecretKeyForAuthentication;
    private DisposableObserver<?> requestVerificationCodeSubscription;
    private DisposableObserver<?> validateVerificationCodeSubscription;
    private DisposableObserver<?> enable2faAuthSubscription;
    private DisposableObserver<?> enableChatNotificationSubscription;
    private DisposableObserver<?> getChatNotificationEnabledSubscription;

    /**
     * Checked in onActivityResult; only a result with this code, RESULT_OK and a non-null data Uri
     * starts a profile picture upload.
     */
    private static final int REQUEST_CODE_PICK_FILE = 1001;

    @Override
    public void onResume() {
        super.onResume();
        // The bus is subscribed only between onResume and onPause, so progress or picture-change
        // events posted while the fragment is paused are not seen here.
        registerEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    // Override to clean up subscriptions or other resources
    @Override
    public void onDestroy() {
        // Disposing keeps pending observers from touching views or navigating after the fragment
        // is gone; all twelve stored subscriptions are checked, skipping those never started or
        // already disposed.
        if (updateSubscription != null && !updateSubscription.isDisposed()) {
            updateSubscription.dispose();
        }
        if (consentsSubscription != null && !consentsSubscription.isDisposed()) {
            consentsSubscription.dispose();
        }
        if (consentsAcceptSubscription != null && !consentsAcceptSubscription.isDisposed()) {
            consentsAcceptSubscription.dispose();
        }
        if (emailCheckSubscription != null && !emailCheckSubscription.isDisposed()) {
            emailCheckSubscription.dispose();
        }
        if (enableTotpAuthSubscription != null && !enableTotpAuthSubscription.isDisposed()) {
            enableTotpAuthSubscription.dispose();
        }
        if (generateSecretKeyForAuthentication != null && !generateSecretKeyForAuthentication.isDisposed()) {
            generateSecretKeyForAuthentication.dispose();
        }
        if (requestVerificationCodeSubscription != null && !requestVerificationCodeSubscription.isDisposed()) {
            requestVerificationCodeSubscription.dispose();
        }
        if (validateVerificationCodeSubscription != null && !validateVerificationCodeSubscription.isDisposed()) {
            validateVerificationCodeSubscription.dispose();
        }
        if (enable2faAuthSubscription != null && !enable2faAuthSubscription.isDisposed()) {
            enable2faAuthSubscription.dispose();
        }
        if (enableChatNotificationSubscription != null && !enableChatNotificationSubscription.isDisposed()) {
            enableChatNotificationSubscription.dispose();
        }
        if (getChatNotificationEnabledSubscription != null && !getChatNotificationEnabledSubscription.isDisposed()) {
            getChatNotificationEnabledSubscription.dispose();
        }
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
        // Cancelling the countdown keeps onTick and onFinish from writing to views of a destroyed
        // fragment.
        cancelTimer();
        super.onDestroy();
    }

    @Subscribe
    public void consumeBusEvents(UserActionEvent event) {
        // Events are ignored while the fragment is not visible, even though the bus stays
        // registered from onResume.
        if (isVisible()) {
            switch (event.getActionEventType()) {
                case MEDIA_UPLOAD_PROGRESS:
                    UploadData.Progress uploadProgressData = (UploadData.Progress) event.getData();
                    // Only progress for the profile album sub type moves this bar; progress of
                    // other uploads arrives on the same event type and is skipped.
                    if (uploadProgressData.getPostSubType() == PostSubType.PROFILE_ALBUM) {
                        Log.d(TAG, "Profile picture upload progress: " + uploadProgressData.getProgress());
                        uploadProgressBar.setVisibility(VISIBLE);
                        uploadProgressBar.setProgress(uploadProgressData.getProgress());
                    }
                    break;
                case PROFILE_PICTURE_CHANGED:
                    // Hides the bar and reloads the picture from the session user's thumbnail or
                    // file URL.
                    uploadProgressBar.setVisibility(GONE);
                    bindProfilePicture(profileImage);
                    break;
            }
        }
    }

    public static ProfileEditFragment newInstance() {
        return new ProfileEditFragment();
    }

    /**
     * Builds the screen in a fixed order: loadProfileTexts sets selectedCountryPosition before
     * bindCountryDropDown uses it, and the progress views are found before anything toggles them.
     * Business service providers get only the shared part; other users also get consent checkboxes
     * and either an employer line or the sign-up form.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        User user = getUserSession().getUser();
        loadProgressViews(view);
        loadProfilePicture(view);
        loadProfileTexts(view);
        bindCancelButton(view);
        bindLanguageSelect(view);
        bindCountryDropDown(view);
        bindUpdateButton(view);
        bindValidators(view);
        // The verification and chat handlers keep this User instance and pass it to the server
        // calls they trigger, updating its flags on success.
        loadUserVerificationLayout(view, user);
        // The chat notification controls are bound only when this fetch succeeds, since
        // loadUserChatNotificationLayout is called from its onNext.
        getChatNotificationEnabled(view, user);

        if (isUserBusinessServiceProvider(getUserSession())) {
            // nothing to do
        } else {
            // Before sign-up is finished the consents and disclaimer are shown and the update
            // buttons stay visible; after it, both are hidden and the buttons appear only when
            // checkValueChanges finds an edit.
            signUpCompleted = isSignUpCompleted();
            int visibility = signUpCompleted ? GONE : VISIBLE;

            view.findViewById(R.id.disclaimer).setVisibility(visibility);
            String termsUrl;
            // The terms link depends on the user's origin and is given as both format arguments of
            // the consent string.
            if ("valmero.fi".equals(getUserSession().getUser().getOrigin())) {
                termsUrl = "https://www.portal-fi.example";
            } else {
                termsUrl = "https://www.portal-ee.example";
            }
            tosAndPrivacyPolicyConsent = view.findViewById(R.id.tosAndPrivacyPolicyConsent);
            tosAndPrivacyPolicyConsent.setText(Html.fromHtml(getString(R.string.profile_tos_and_privacy_policy_consent, termsUrl, termsUrl)));
            tosAndPrivacyPolicyConsent.setVisibility(visibility);
            // Tapping any consent box hides the soft keyboard; the checked state itself is tracked
            // by addCheckBoxValidator during sign-up.
            tosAndPrivacyPolicyConsent.setOnClickListener(v -> UiUtil.hideSoftKeyboard(getActivity()));

            dataSharingConsent = view.findViewById(R.id.dataSharingConsent);
            dataSharingConsent.setVisibility(visibility);
            dataSharingConsent.setOnClickListener(v -> UiUtil.hideSoftKeyboard(getActivity()));

            dataStorageTimeConsent = view.findViewById(R.id.dataStorageTimeConsent);
            dataStorageTimeConsent.setVisibility(visibility);
            dataStorageTimeConsent.setOnClickListener(v -> UiUtil.hideSoftKeyboard(getActivity()));

            // A finished user sees the employer's name in plain black, or, with no employer, an
            // accent-coloured line that opens the employer search.
            if (signUpCompleted) {
                updateButton.setVisibility(visibility);
                bottomUpdateButton.setVisibility(visibility);

                TextView workerInfo = view.findViewById(R.id.workerInfo);
                // Both the parent business user and its name must be present for the employer
                // line; otherwise the add-employer link is shown.
                if (user.getParentBusinessUser() != null && user.getParentBusinessUser().getBusinessName() != null) {
                    workerInfo.setText(getString(R.string.profile_current_employer, user.getParentBusinessUser().getBusinessName()));
                    workerInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    workerInfo.setOnClickListener(null);
                } else {
                    workerInfo.setText(getString(R.string.profile_add_employer));
                    workerInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    workerInfo.setOnClickListener(v ->
                        Navigation.findNavController(view).navigate(R.id.action_profileEditFragment_to_employerSearchFragment)
                    );
                }

                workerInfo.setVisibility(View.VISIBLE);
            } else {
                // During sign-up cancel is hidden and both update buttons are forced visible, so
                // the form can be submitted without editing anything.
                cancelButton.setVisibility(GONE);
                updateButton.setVisibility(VISIBLE);
                bottomUpdateButton.setVisibility(VISIBLE);
                // Links inside the consent text respond to taps only with a movement method, set
                // here where the consent text is visible.
                tosAndPrivacyPolicyConsent.setMovementMethod(LinkMovementMethod.getInstance());

                // The three consents join the validator map as unchecked, so the update button
                // refuses to submit until all of them are checked.
                addCheckBoxValidator(tosAndPrivacyPolicyConsent);
                addCheckBoxValidator(dataSharingConsent);
                addCheckBoxValidator(dataStorageTimeConsent);
                // Pre-checks the boxes from consents the server already holds; setChecked fires
                // the listener from addCheckBoxValidator, so the validator map follows.
                consentsSubscription = getUserController().getUserGeneralConsent()
                        .subscribeWith(new DisposeOnCompleteObserver<UserGeneralConsent>() {
                            @Override
                            public void onNext(UserGeneralConsent acceptedConsents) {
                                getUserSession().getUser().setConsents(acceptedConsents);
                                // The combined box counts as accepted only when both the terms of
                                // service and the privacy policy carry a non-null code.
                                tosAndPrivacyPolicyConsent.setChecked(acceptedConsents.getTermsOfService() != null && acceptedConsents.getTermsOfService().getCode() != null &&
                                        acceptedConsents.getPrivacyPolicy() != null && acceptedConsents.getPrivacyPolicy().getCode() != null);
                                // A null Boolean from the server counts as not accepted.
                                dataSharingConsent.setChecked(acceptedConsents.getDataSharingAccepted() != null && acceptedConsents.getDataSharingAccepted());
                                dataStorageTimeConsent.setChecked(acceptedConsents.getDataStorageTimeAccepted() != null && acceptedConsents.getDataStorageTimeAccepted());
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                Log.e(TAG, "Failed getting user consents", error);
                            }
                        });
            }
        }
        return view;
    }

    /**
     * Finds the verification and authentication views, attaches their click handlers and sets
     * their starting state from the user. Users of one particular origin who have a personal code
     * get every two-factor and TOTP control hidden, and the three flags keep their default false.
     */
    private void loadUserVerificationLayout(View view, User user) {
        phoneEditLinearLayout = view.findViewById(R.id.phoneEditLinearLayout);

        verificationSuccessfullyInfo = view.findViewById(R.id.verificationSuccessfullyInfo);

        enableSuccessfully2FaAuth = view.findViewById(R.id.enable2FaSuccessfully);
        disableSuccessfully2FaAuth = view.findViewById(R.id.disable2FaSuccessfully);
        enableSuccessfullyTotpAuth = view.findViewById(R.id.enableTotpSuccessfully);
        disableSuccessfullyTotpAuth = view.findViewById(R.id.disableTotpSuccessfully);

        verificationCodeText = view.findViewById(R.id.verificationCodeText);
        totpVerificationCodeText = view.findViewById(R.id.totpVerificationCodeText);
        verificationCodeLayout = view.findViewById(R.id.verificationCodeLayout);
        totpVerificationCodeLayout = view.findViewById(R.id.totpVerificationCodeLayout);
        generateNewVerificationCode = view.findViewById(R.id.generateNewVerificationCode);
        verificationCodeInfo = view.findViewById(R.id.verificationCodeInfo);
        totpVerificationCodeInfo = view.findViewById(R.id.totpVerificationCodeInfo);

        wrongVerificationCode = view.findViewById(R.id.wrongVerificationCode);
        wrongTotpVerificationCode = view.findViewById(R.id.wrongTotpVerificationCode);

        verifyPhoneNumberButton = view.findViewById(R.id.verifyPhoneNumberButton);
        verifyButton = view.findViewById(R.id.verifyCodeButton);
        submitButton = view.findViewById(R.id.submitCodeButton);
        submitTotpButton = view.findViewById(R.id.submitTotpButton);
        resendButton = view.findViewById(R.id.resendButton);

        twoFaEnableCheckbox = view.findViewById(R.id.twoFaEnableCheckbox);
        totpEnableCheckbox = view.findViewById(R.id.totpEnableCheckbox);

        verifyPhoneNumberInfo = view.findViewById(R.id.verifyPhoneNumberInfo);
        installAppInfo = view.findViewById(R.id.installAppInfo);

        submit2faButton = view.findViewById(R.id.submit2faButton);

        // Checking a box only reveals its submit button; the server is called when that button is
        // pressed, with the box's state at that moment.
        View.OnClickListener twoFaEnableCheckBoxListener = v -> twoFaEnableCheckBoxListener();
        twoFaEnableCheckbox.setOnClickListener(twoFaEnableCheckBoxListener);

        View.OnClickListener requestPhoneNumberClickedListener = v -> requestVerificationCode(user, view);
        View.OnClickListener generateVerificationCodePhoneNumber2fa = v -> enable2FaAuthentication(user);
        View.OnClickListener totpEnableCheckBoxListener = v -> totpEnableCheckBoxListener();
        View.OnClickListener verifyCodeClickedListener = v -> enableTotpAuthentication(user);
        View.OnClickListener totpGenerateSecretCodeListener = v -> generateTotpSecretCode(user);

        // submit2faButton sends the 2FA checkbox state, verifyPhoneNumberButton requests a phone
        // code, submitTotpButton asks for a TOTP secret and verifyButton sends the typed TOTP
        // code.
        submit2faButton.setOnClickListener(generateVerificationCodePhoneNumber2fa);
        verifyPhoneNumberButton.setOnClickListener(requestPhoneNumberClickedListener);
        submitTotpButton.setOnClickListener(totpGenerateSecretCodeListener);
        verifyButton.setOnClickListener(verifyCodeClickedListener);

        totpEnableCheckbox.setOnClickListener(totpEnableCheckBoxListener);

        // getOrigin() must not be null here, since equals is called on it.
        if (user.getOrigin().equals("valmero.ee") && user.getPersonalCode() != null) {
            twoFaEnableCheckbox.setVisibility(GONE);
            submit2faButton.setVisibility(GONE);
            totpEnableCheckbox.setVisibility(GONE);
            submitTotpButton.setVisibility(GONE);
        } else {
            // Null flags from the server count as off.
            is2faEnabled = user.isTwoFaEnabled() != null ? user.isTwoFaEnabled() : false;
            twoFaEnableCheckbox.setChecked(is2faEnabled);
            isTotpEnabled = user.getTotpAuthEnabled() != null ?  user.getTotpAuthEnabled() : false;
            isPhoneVerified = user.isPhoneNumberVerified() != null ? user.isPhoneNumberVerified() : false;

            // The result of this phone number format check is only logged and does not change the
            // layout.
            boolean validation = PhoneNumberUtils.isGlobalPhoneNumber(user.getPhone());
            Log.d(TAG, "" + validation);

            totpEnableCheckbox.setEnabled(true);
            totpEnableCheckbox.setChecked(isTotpEnabled);
            // The TOTP submit button stays hidden until the checkbox is clicked, and the install
            // hint shows only while TOTP is off.
            submitTotpButton.setVisibility(GONE);
            if (!isTotpEnabled) {
                installAppInfo.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Runs only from the onNext of getChatNotificationEnabled, after the global switch has been
     * read.
     */
    private void loadUserChatNotificationLayout(View view, User user) {
        submitChatNotificationButton = view.findViewById(R.id.submitChatNotificationButton);
        enableSuccessfullyChatNotification = view.findViewById(R.id.enableChatNotificationSuccessfully);
        disableSuccessfullyChatNotification = view.findViewById(R.id.disableChatNotificationSuccessfully);

        chatNotificationEnableCheckbox = view.findViewById(R.id.chatNotificationEnableCheckbox);

        // A null per-user flag counts as off.
        isChatNotificationEnabled = user.getChatNotificationEnabled() != null ?  user.getChatNotificationEnabled() : false;

        if (isChatNotificationEnabledGlobally) {
            chatNotificationEnableCheckbox.setVisibility(VISIBLE);
            chatNotificationEnableCheckbox.setChecked(isChatNotificationEnabled);

            View.OnClickListener chatNotificationEnableCheckBoxListener = v -> chatNotificationEnableCheckBoxListener();
            View.OnClickListener generateVerificationCodePhoneNumberChatNotification = v -> enableChatNotification(user);

            chatNotificationEnableCheckbox.setOnClickListener(chatNotificationEnableCheckBoxListener);
            submitChatNotificationButton.setOnClickListener(generateVerificationCodePhoneNumberChatNotification);
        }
    }

    /**
     * Only reveals the submit button; enable2FaAuthentication reads the checkbox when that button
     * is pressed.
     */
    private void twoFaEnableCheckBoxListener() {
        submit2faButton.setVisibility(VISIBLE);
    }

    private void chatNotificationEnableCheckBoxListener() {
        submitChatNotificationButton.setVisibility(VISIBLE);
    }

    /**
     * Picks the first list entry named Estonia; with none, selectedCountry keeps its previous
     * value, which is null on the first load.
     */
    private void selectDefaultCountry(List<Country> countries) {
        for (int positionInList = 0; positionInList < countries.size(); positionInList++) {
            Country country = countries.get(positionInList);
            if (isCountryEstonia(country)) {
                this.selectedCountryPosition = positionInList;
                this.selectedCountry = country;
                break;
            }
        }
    }

    /**
     * Keeps only the characters 0-9, so "+372 51" becomes "37251"; null or empty input returns an
     * empty string.
     */
    public static String removeNonDigits(final String input) {
        if (input == null || input.length() == 0) {
            return "";
        } else {
            return input.replaceAll("\\D+","");
        }
    }

    /**
     * Selects the first country whose dial code has the same digits as the given code, so "+372"
     * and "372" match the same entry; no match leaves the selection unchanged.
     */
    private void selectSpecificCountry(final String locale, List<Country> countries)  {
        for (int positionInList = 0; positionInList < countries.size(); positionInList++) {
            Country country = countries.get(positionInList);
            if (removeNonDigits(country.getDialCode()).equals(removeNonDigits(locale)))
            {
                this.selectedCountryPosition = positionInList;
                this.selectedCountry = country;
                break;
            }
        }
    }

    private boolean isCountryEstonia(Country country) {
        return "Estonia".equals(country.getName());
    }

    /**
     * A missing session, user or flag counts as not completed.
     */
    private boolean isSignUpCompleted() {
        return getUserSession() != null &&
                getUserSession().getUser() != null &&
                getUserSession().getUser().getSignupCompleted() != null &&
                getUserSession().getUser().getSignupCompleted();
    }

    private void loadProgressViews(View view) {
        progressBar = view.findViewById(R.id.progress);
        progressContainer = view.findViewById(R.id.progressContainer);
        profileContent = view.findViewById(R.id.profileContent);
        uploadProgressBar = view.findViewById(R.id.upload_progress_bar);
    }

    /**
     * Showing hides the form and all three buttons behind the spinner; hiding makes cancel and
     * both update buttons visible whatever their state was before.
     */
    private void toggleProgressViews(boolean show) {
        if (show) {
            bottomUpdateButton.setVisibility(INVISIBLE);
            updateButton.setVisibility(INVISIBLE);
            cancelButton.setVisibility(INVISIBLE);
            profileContent.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            progressContainer.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            progressContainer.setVisibility(GONE);
            cancelButton.setVisibility(VISIBLE);
            profileContent.setVisibility(VISIBLE);
            bottomUpdateButton.setVisibility(VISIBLE);
            updateButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Limits are inclusive lengths: names 1-255, e-mail 6-255 plus format and domain checks, phone
     * 1-20 plus a phone format check that also accepts "-". Runs after loadProfileTexts, so each
     * field's initial text decides whether it starts in the map.
     */
    private void bindValidators(final View view) {
        addValidator(view, R.id.firstNameEditText, 1, 255, null);
        addValidator(view, R.id.lastNameEditText, 1, 255, null);
        addValidator(view, R.id.emailEditText, 6, 255, EMAIL_INPUT_TYPE);
        addValidator(view, R.id.phoneEditText, 1, 20, PHONE_INPUT_TYPE);
    }

    /**
     * Both buttons share one listener: validate, hide the form, check the e-mail, then hand over
     * to updateUser.
     */
    private void bindUpdateButton(final View view) {
        updateButton = view.findViewById(R.id.updateButton);
        bottomUpdateButton = view.findViewById(R.id.bottomUpdateButton);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View btnView) {
                // The first invalid entry found marks its field and stops the click; HashMap
                // iteration order decides which field when several are invalid.
                for (Integer key : validator.keySet()) {
                    if (validator.get(key) != null && !validator.get(key).get()) {
                        View field = view.findViewById(key);
                        if (field instanceof TextInputEditText) {
                            TextInputEditText inputView = (TextInputEditText) field;
                            inputView.setError(getResources().getString(R.string.invalid_text));
                        } else if (field instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) field;
                            checkBox.setError(getResources().getString(R.string.invalid_text));
                        }
                        Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // From here the form stays hidden until a callback below restores it or the screen
                // navigates away.
                toggleProgressViews(true);

                // Check if desired email is available
                String email = ((TextInputEditText) view.findViewById(R.id.emailEditText)).getText().toString();
                // Only a 200 answer counts as available; any other status shows the e-mail-taken
                // message and restores the form.
                emailCheckSubscription = getUserController().isEmailAvailable(email)
                        .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                if (response.code() == 200) {
                                    UserSession userSession = getUserSession();
                                    User user = userSession.getUser();
                                    // The session's User object is edited in place from the field
                                    // texts and sent; on success updateUser stores the user
                                    // returned by the server in the session instead.
                                    user.setFirstname(((TextInputEditText) view.findViewById(R.id.firstNameEditText)).getText().toString());
                                    user.setLastname(((TextInputEditText) view.findViewById(R.id.lastNameEditText)).getText().toString());
                                    user.setEmail(email);
                                    String callingCode = ((TextInputEditText) view.findViewById(R.id.countryCodeEditText)).getText().toString();
                                    user.setCountryCode(callingCode);
                                    String phoneNumber = ((TextInputEditText) view.findViewById(R.id.phoneEditText)).getText().toString();
                                    // Empty input is normalised to "-". Otherwise, with calling
                                    // code "+372" and phone "5123456", the saved phone becomes
                                    // "+3725123456".
                                    if (phoneNumber.isEmpty() || "-".equals(phoneNumber)) {
                                        phoneNumber = "-";
                                    }
                                    // A real phone number is saved with the country calling code in front
                                    user.setPhone("-".equals(phoneNumber) ? phoneNumber : callingCode + phoneNumber);
                                    // The language is copied only when the spinner reported a
                                    // pick; otherwise the user keeps the stored language.
                                    if (updatedValues.containsKey(R.id.languages)) {
                                        user.setDeviceLanguage(updatedValues.get(R.id.languages));
                                    }
                                    updateUser(view, userSession, user);
                                } else {
                                    Log.i(TAG, "E-mail not available");
                                    Toast.makeText(getActivity(), R.string.profile_email_taken, Toast.LENGTH_SHORT).show();
                                    toggleProgressViews(false);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                Log.e(TAG, "E-mail not available", error);
                                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                                toggleProgressViews(false);
                            }
                        });
            }
        };
        updateButton.setOnClickListener(clickListener);
        bottomUpdateButton.setOnClickListener(clickListener);
    }

    /**
     * On success the session gets the returned user, is handed to the auth controller and the
     * texts are reloaded, then one of four paths runs: a changed locale reloads this screen, a
     * business service provider reloads it, an unfinished sign-up accepts the consents and moves
     * on, and anyone else reloads it.
     */
    private void updateUser(View view, UserSession userSession, User user) {
        updateSubscription = getUserController().update(user)
                .subscribeWith(new DisposeOnCompleteObserver<User>() {
                    @Override
                    public void onNext(User updatedUser) {
                        Log.d(TAG, "User updated!");
                        userSession.setUser(updatedUser);
                        getBookingController().clearSettingsWithWallet();
                        getAuthController().setUserSession(getActivity(), userSession);
                        loadProfileTexts(view);
                        // If locale was changed then reload all UI to reflect that
                        if (!getLocale().equals(userSession.getUser().getDeviceLanguage())) {
                            // Update userSession language
                            updateLocale(getActivity(), userSession.getUser().getDeviceLanguage());
                            // Popping up to and including this fragment before navigating to it
                            // replaces the old instance, so back does not return to it.
                            toggleProgressViews(false);
                            NavOptions navOptions = new NavOptions.Builder()
                                    .setPopUpTo(R.id.profileEditFragment, true)
                                    .build();
                            Navigation.findNavController(view).navigate(R.id.action_profileEditFragment_self, null, navOptions);
                        } else {
                            if (isUserBusinessServiceProvider(userSession)) {
                                toggleProgressViews(false);
                                NavOptions navOptions = new NavOptions.Builder()
                                        .setPopUpTo(R.id.profileEditFragment, true)
                                        .build();
                                Navigation.findNavController(view).navigate(R.id.action_profileEditFragment_self, null, navOptions);
                            } else {
                                // Consents are accepted only after the profile itself saved, so a
                                // failed update leaves them unaccepted.
                                if (!signUpCompleted) {
                                    consentsAcceptSubscription = getUserController().acceptUserGeneralConsent()
                                            .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                                                @Override
                                                public void onNext(Response<ResponseBody> response) {
                                                    Log.d(TAG, "Consents accepted");
                                                    toggleProgressViews(false);
                                                    NavOptions navOptions;
                                                    // This observer is created only while
                                                    // signUpCompleted is false and nothing here sets it,
                                                    // so the pop-up options are always built.
                                                    if (signUpCompleted) {
                                                        navOptions = null;
                                                    } else {
                                                        navOptions = new NavOptions.Builder()
                                                                .setPopUpTo(R.id.profileEditFragment, true)
                                                                .build();
                                                    }
                                                    // A pending worker invitation takes the user there;
                                                    // otherwise they go to the services screen.
                                                    if (userSession.getUser().getWorkerInvitation() != null) {
                                                        Navigation.findNavController(view).navigate(R.id.action_profileEditFragment_to_workerInvitationFragment, null, navOptions);
                                                    } else {
                                                        Navigation.findNavController(view).navigate(R.id.action_profileEditFragment_to_servicesFragment, null, navOptions);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable error) {
                                                    super.onError(error);
                                                    Log.d(TAG, "Failed accepting consents", error);
                                                    // On failure the form is shown again and the user
                                                    // stays on this screen.
                                                    toggleProgressViews(false);
                                                }
                                            });
                                } else {
                                    toggleProgressViews(false);
                                    NavOptions navOptions = new NavOptions.Builder()
                                            .setPopUpTo(R.id.profileEditFragment, true)
                                            .build();
                                    Navigation.findNavController(view).navigate(R.id.action_profileEditFragment_self, null, navOptions);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.e(TAG, "Failed updating user", error);
                        toggleProgressViews(false);
                    }
                });
    }

    private void totpEnableCheckBoxListener() {
        submitTotpButton.setVisibility(VISIBLE);
    }

    /**
     * On a successful answer the phone editor is swapped for the code input, a one-minute resend
     * countdown starts and the submit button is wired to validateVerificationCode.
     */
    private void requestVerificationCode(final User user, final View view) {
        requestVerificationCodeSubscription = getUserController().requestVerificationCode(user.getId())
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // A refused request is handled as an error: no code was sent to wait for.
                        if (!response.isSuccessful()) {
                            Log.d(TAG, "Error in requestVerificationCode(): " + response.code());
                            return;
                        }
                        wrongVerificationCode.setVisibility(GONE);
                        phoneEditLinearLayout.setVisibility(GONE);
                        verifyPhoneNumberButton.setVisibility(GONE);
                        verificationCodeInfo.setVisibility(VISIBLE);
                        verificationCodeLayout.setVisibility(VISIBLE);
                        // Registers the empty code field in the shared validator map, so the
                        // profile update button reports errors until 1 to 6 characters are typed;
                        // the number type has no check of its own and any characters within that
                        // length pass.
                        addValidator(view, R.id.verificationCodeText, 1, 6, NUMBER_INPUT_TYPE);
                        generateNewVerificationCode.setVisibility(VISIBLE);
                        showCountDownTimer();
                        submitButton.setVisibility(VISIBLE);
                        // The submit listener is attached only here, after the server accepted the
                        // code request.
                        View.OnClickListener validateVerificationCodeListener = v -> validateVerificationCode(user);
                        submitButton.setOnClickListener(validateVerificationCodeListener);
                        Log.d(TAG, "Status 200 in requestVerificationCode()");
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.d(TAG, "Error in requestVerificationCode()", error);
                    }
                });
    }

    /**
     * A null editable is sent as an empty string.
     */
    private void validateVerificationCode(final User user) {
        final String verificationCode;

        if (verificationCodeText.getText() != null) {
            verificationCode = verificationCodeText.getText().toString();
        } else {
            verificationCode = "";
        }

        validateVerificationCodeSubscription = getUserController().validateVerificationCode(user.getId(), verificationCode)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // Only status 200 counts as verified; any other answer, or a failed call,
                        // shows the wrong-code message and marks the phone unverified.
                        if (response.code() == 200) {
                            Log.d(TAG, "Status 200 in validateVerificationCode()");
                            verificationCodeInfo.setVisibility(GONE);
                            verificationCodeLayout.setVisibility(GONE);
                            generateNewVerificationCode.setVisibility(GONE);
                            resendButton.setVisibility(GONE);
                            submitButton.setVisibility(GONE);
                            verificationSuccessfullyInfo.setVisibility(VISIBLE);
                            // The phone editor comes back and the countdown is cancelled; the
                            // local user is marked verified without fetching it again.
                            phoneEditLinearLayout.setVisibility(VISIBLE);

                            verifyPhoneNumberInfo.setVisibility(GONE);
                            cancelTimer();
                            wrongVerificationCode.setVisibility(GONE);

                            isPhoneVerified = true;
                            user.setPhoneNumberVerified(true);
                            // Verifying the phone enables the 2FA checkbox and hides its submit
                            // button until the box is clicked again.
                            twoFaEnableCheckbox.setEnabled(true);
                            submit2faButton.setVisibility(GONE);
                        } else {
                            isPhoneVerified = false;
                            wrongVerificationCode.setVisibility(VISIBLE);
                            verificationSuccessfullyInfo.setVisibility(GONE);
                        }
                        Log.d(TAG, response.toString());
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.d(TAG, "Error in validateVerificationCode()", error);
                        isPhoneVerified = false;
                        wrongVerificationCode.setVisibility(VISIBLE);
                        verificationSuccessfullyInfo.setVisibility(GONE);
                    }
                });
    }

    /**
     * The submit button is hidden while the call runs and shown again when the call fails or the
     * server refuses, so the change can be resent.
     */
    private void enable2FaAuthentication(final User user) {
        submit2faButton.setVisibility(GONE);
        // Captured at press time; the result messages below follow this value, not any later
        // checkbox state.
        final boolean is2faEnabledCheckbox = twoFaEnableCheckbox.isChecked();
        enable2faAuthSubscription = getUserController().enable2FaAuthentication(user.getId(), is2faEnabledCheckbox)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // A refused change is handled as an error: nothing is marked as changed.
                        if (!response.isSuccessful()) {
                            submit2faButton.setVisibility(VISIBLE);
                            return;
                        }
                        Log.d(TAG, "Status 200 in enable2FaAuthentication()");
                        if (is2faEnabledCheckbox) {
                            is2faEnabled = true;
                            user.setTwoFaEnabled(true);
                            enableSuccessfully2FaAuth.setVisibility(VISIBLE);
                            disableSuccessfully2FaAuth.setVisibility(GONE);
                        } else {
                            is2faEnabled = false;
                            user.setTwoFaEnabled(false);
                            disableSuccessfully2FaAuth.setVisibility(VISIBLE);
                            enableSuccessfully2FaAuth.setVisibility(GONE);
                        }
                        user.setTwoFaEnabled(is2faEnabled);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.d(TAG, "Error in enable2FaAuthentication()", error);
                        submit2faButton.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Sends the checkbox state with the typed TOTP code. A successful answer with the box checked
     * hides the code entry and shows the enabled message; with it unchecked nothing changes here,
     * as turning TOTP off is completed in generateTotpSecretCode.
     */
    private void enableTotpAuthentication(final User user) {
        final boolean isTotpEnabledCheckbox = totpEnableCheckbox.isChecked();
        final String totpVerificationCode;

        if (totpVerificationCodeText.getText() != null) {
            totpVerificationCode = totpVerificationCodeText.getText().toString();
        } else {
            totpVerificationCode = "";
        }
        enableTotpAuthSubscription = getUserController().enableTotpAuthentication(user.getId(), isTotpEnabledCheckbox, totpVerificationCode)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // Logged for every answer, successful or not.
                        Log.d(TAG, "Status 200 in enableTotpAuthentication()");
                        // A 403 means the entered TOTP code was rejected, and any other error
                        // answer is shown the same way; the success state is left unchanged.
                        if (!response.isSuccessful()) {
                            wrongTotpVerificationCode.setVisibility(VISIBLE);
                            return;
                        }
                        if (isTotpEnabledCheckbox) {
                            isTotpEnabled = true;
                            user.setTotpAuthEnabled(true);
                            enableSuccessfullyTotpAuth.setVisibility(VISIBLE);
                            disableSuccessfullyTotpAuth.setVisibility(GONE);
                            verifyButton.setVisibility(GONE);
                            totpVerificationCodeInfo.setVisibility(GONE);
                            totpVerificationCodeLayout.setVisibility(GONE);
                            wrongTotpVerificationCode.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.d(TAG, "Error in enableTotpAuthentication()", error);
                        wrongTotpVerificationCode.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * With the box checked the server answers JSON holding qrCodeUrl, which reveals the code entry
     * and opens the app chooser; with it unchecked a successful answer alone turns TOTP off. A
     * refused answer, an empty body, a missing key or bad JSON is only logged and leaves the
     * submit button hidden.
     */
    private void generateTotpSecretCode(final User user) {
        submitTotpButton.setVisibility(GONE);
        installAppInfo.setVisibility(GONE);
        disableSuccessfullyTotpAuth.setVisibility(GONE);
        final boolean isTotpEnabledCheckbox = totpEnableCheckbox.isChecked();

        // Built before the call so the verify button can be given it once the secret exists.
        View.OnClickListener enableTotpAuthClickedListener = v -> enableTotpAuthentication(user);

        generateSecretKeyForAuthentication = getUserController().generateSecretCodeForTotpAuthentication(user.getId(), isTotpEnabledCheckbox)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        Log.d(TAG, "Status 200 in generateTotpSecretCode()");
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                // An OkHttp response body can be read only once; it is read into a
                                // string here and parsed from that.
                                String responseBody = response.body().string();
                                JSONObject jsonResponse = new JSONObject(responseBody);
                                if (isTotpEnabledCheckbox) {
                                    final String qrCodeUrl = jsonResponse.getString("qrCodeUrl");
                                    totpVerificationCodeInfo.setVisibility(VISIBLE);
                                    totpVerificationCodeLayout.setVisibility(VISIBLE);
                                    verifyButton.setVisibility(VISIBLE);
                                    verifyButton.setOnClickListener(enableTotpAuthClickedListener);
                                    showTotpAppChooserDialog(qrCodeUrl);
                                } else {
                                    isTotpEnabled = false;
                                    user.setTotpAuthEnabled(false);
                                    disableSuccessfullyTotpAuth.setVisibility(VISIBLE);
                                    enableSuccessfullyTotpAuth.setVisibility(GONE);
                                }
                            } else {
                                Log.e(TAG, "Failed to get QR Code URL");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error parsing response", e);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.d(TAG, "Error in generateTotpSecretCode()", error);
                        submitTotpButton.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Follows the enable2FaAuthentication pattern: the state is captured at press time, the button
     * is hidden during the call and shown again on a refusal or failure, and only a successful
     * answer changes the flag, the user and the message.
     */
    private void enableChatNotification(final User user) {
        final boolean isChatNotificationEnabledCheckbox = chatNotificationEnableCheckbox.isChecked();
        submitChatNotificationButton.setVisibility(GONE);
        enableChatNotificationSubscription = getUserController().enableChatNotification(user.getId(), isChatNotificationEnabledCheckbox)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // A refused change is handled as an error: nothing is marked as changed.
                        if (!response.isSuccessful()) {
                            submitChatNotificationButton.setVisibility(VISIBLE);
                            return;
                        }
                        Log.d(TAG, "Status 200 in enableChatNotification()");
                        if (isChatNotificationEnabledCheckbox) {
                            isChatNotificationEnabled = true;
                            user.setChatNotificationEnabled(true);
                            enableSuccessfullyChatNotification.setVisibility(VISIBLE);
                            disableSuccessfullyChatNotification.setVisibility(GONE);
                        } else {
                            isChatNotificationEnabled = false;
                            user.setChatNotificationEnabled(false);
                            disableSuccessfullyChatNotification.setVisibility(VISIBLE);
                            enableSuccessfullyChatNotification.setVisibility(GONE);
                        }
                        user.setChatNotificationEnabled(isChatNotificationEnabled);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.d(TAG, "Error in enableChatNotification()", error);
                        submitChatNotificationButton.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * The global switch is on only when the setting's value is exactly "true", so "TRUE" or a null
     * value leaves the chat controls without listeners.
     */
    private void getChatNotificationEnabled(View view, final User user) {
        getChatNotificationEnabledSubscription = getUserController().getChatNotificationEnabled(user.getId())
                .subscribeWith(new DisposeOnCompleteObserver<ChatNotificationStatus>() {
                    @Override
                    public void onNext(ChatNotificationStatus status) {
                        Log.d(TAG, "Status 200 in getChatNotificationEnabled()");
                        isChatNotificationEnabledGlobally = "true".equals(status.getSetting().getValue());

                        // The per-user flag from this answer overwrites the one on the user before
                        // the layout reads it.
                        user.setChatNotificationEnabled(status.getEnabledForUser());
                        loadUserChatNotificationLayout(view, user);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.d(TAG, "Error in getChatNotificationEnabled()", error);
                    }
                });
    }

    /**
     * Counts down 60 seconds in 1-second ticks, showing whole seconds left (59500 ms shows 59); at
     * the end the resend button requests a new code for the session user with the fragment's
     * current root view.
     */
    private void showCountDownTimer() {
        final View.OnClickListener requestPhoneNumberClickedListener = v -> requestVerificationCode(getUserSession().getUser(), getView());

        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Resend stays hidden for the whole countdown, so a new request and timer can
                // start only after the previous timer has finished.
                resendButton.setVisibility(GONE);
                generateNewVerificationCode.setText(getString(R.string.profile_generate_new_verification_code, "" + millisUntilFinished / 1000));
            }
            public void onFinish() {
                resendButton.setVisibility(VISIBLE);
                resendButton.setOnClickListener(requestPhoneNumberClickedListener);
                generateNewVerificationCode.setVisibility(GONE);
            }
        };
        cTimer.start();
    }

    private void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    /**
     * The view must be a TextInputEditText or the cast throws. A field that already holds text
     * gets no entry until its first edit, so its initial value counts as valid; one that starts
     * empty is registered as invalid.
     */
    private void addValidator(View view, final Integer id, final int minLength, final int maxLength, final String type) {
        final View input = view.findViewById(id);
        final TextInputEditText editText = (TextInputEditText)input;
        String inputText = editText.getText().toString();
        if (inputText == null || inputText.isEmpty()) {
            validator.put(id, new AtomicBoolean(false));
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isValid = false;
                String text = editable.toString();
                // Empty text is always invalid, whatever minLength is.
                if (text.isEmpty()) {
                    if (validator.get(id) != null) {
                        validator.get(id).set(false);
                    } else {
                        validator.put(id, new AtomicBoolean(false));
                    }
                    editText.setError(getResources().getString(R.string.invalid_text));
                    return;
                } else if (text.length() >= minLength && text.length() <= maxLength) {
                    if (PHONE_INPUT_TYPE.equals(type)) {
                        isValid = StringUtil.isPhoneValid(text);
                        // Don't complain if text is dash
                        isValid = isValid || text.equals("-");
                    } else if (EMAIL_INPUT_TYPE.equals(type)) {
                        isValid = StringUtil.isEmailValid(text) && isAcceptableEmail(text);
                    } else {
                        isValid = true;
                    }
                }
                if (validator.get(id) != null) {
                    validator.get(id).set(isValid);
                } else {
                    validator.put(id, new AtomicBoolean(isValid));
                }
                if (isValid) {
                    editText.setError(null);
                } else {
                    editText.setError(getResources().getString(R.string.invalid_text));
                }
            }
        });
    }

    /**
     * Each change stores a fresh AtomicBoolean under the box id, and the update click reads
     * whichever is current. Unchecking sets an empty error text and checking clears it.
     */
    private void addCheckBoxValidator(CheckBox checkBox) {
        validator.put(checkBox.getId(), new AtomicBoolean(false));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            validator.put(checkBox.getId(), new AtomicBoolean(isChecked));
            checkBox.setError(isChecked ? null : "");
        });
    }

    /**
     * The session's language becomes the baseline; each spinner pick is recorded as a change and,
     * during sign-up, applied at once.
     */
    private void bindLanguageSelect(View view) {
        final UserSession userSession = getUserSession();
        if (userSession != null && userSession.getUser() != null) {
            originalValues.put(R.id.languages, userSession.getUser().getDeviceLanguage());
            String userLanguage = userSession.getUser().getDeviceLanguage();
            LanguageSpinnerFactory.build(view.getContext(), view, userLanguage, userSession.getUser().getOrigin(), selectedLanguage -> {
                checkValueChanges(R.id.languages, selectedLanguage);
                instantUpdateLocale(userSession, view, selectedLanguage);
            });
        }
    }

    /**
     * selectedCountryPosition comes from a search over getCountries() in initCountryCode and is
     * used as an index into this call's list. Picking an entry writes its dial code into the text
     * field, whose watcher then records the change.
     */
    private void bindCountryDropDown(View view) {
        List<Country> countries = getUserController().getCountries();

        TextInputEditText countryCodeEditText = view.findViewById(R.id.countryCodeEditText);

        AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.countryCodeSpinner);
        CountryPhoneCodeDropDownListAdapter spinnerAdapter =
                new CountryPhoneCodeDropDownListAdapter(requireContext(), getPicasso(),
                        R.layout.list_item_country_dropdown_select, countries);

        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selectedCountryPosition);
        // Tapping the code field opens the spinner's list.
        countryCodeEditText.setOnClickListener(it -> spinner.performClick());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ProfileEditFragment.this.selectedCountry = countries.get(position);
                ProfileEditFragment.this.selectedCountryPosition = position;
                countryCodeEditText.setText(ProfileEditFragment.this.selectedCountry.getDialCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Acts only during sign-up and only when the pick differs from the current locale: the session
     * language is set locally and this screen is re-created. Unlike the reloads after an update,
     * this navigation passes no pop-up options.
     */
    private void instantUpdateLocale(final UserSession userSession, View view, final String selectedLanguage) {
        if (!signUpCompleted && !getLocale().equals(selectedLanguage)) {
            // Update userSession language
            userSession.getUser().setDeviceLanguage(selectedLanguage);
            updateLocale(getActivity(), selectedLanguage);
            // Reload fragment to update UI
            Navigation.findNavController(view).navigate(R.id.action_profileEditFragment_self);
        }
    }

    /**
     * Without a session user nothing is bound, so the image keeps its layout default and is not
     * clickable.
     */
    private void loadProfilePicture(View view) {
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        if (getUserSession() != null && getUserSession().getUser() != null) {
            bindProfilePicture(profileImage);
            bindProfilePictureUpload(profileImage);
        }
    }

    /**
     * Prefers the thumbnail over the full file. A value starting with "http", which includes
     * "https", is loaded as a URL and anything else as a local file path; with neither set, the
     * view is left as it was.
     */
    private void bindProfilePicture(ImageView profileImage) {
        if (getUserSession().getUser().getThumbnailUrl() != null) {
            if (getUserSession().getUser().getThumbnailUrl().startsWith("http")) {
                getPicasso()
                        .load(getUserSession().getUser().getThumbnailUrl())
                        .placeholder(R.drawable.profile_placeholder)
                        .into(profileImage);
            } else {
                getPicasso()
                        .load(new File(getUserSession().getUser().getThumbnailUrl()))
                        .placeholder(R.drawable.profile_placeholder)
                        .into(profileImage);
            }
        } else if (getUserSession().getUser().getFileUrl() != null) {
            if (getUserSession().getUser().getFileUrl().startsWith("http")) {
                getPicasso()
                        .load(getUserSession().getUser().getFileUrl())
                        .placeholder(R.drawable.profile_placeholder)
                        .into(profileImage);
            } else {
                getPicasso()
                        .load(new File(getUserSession().getUser().getFileUrl()))
                        .placeholder(R.drawable.profile_placeholder)
                        .into(profileImage);
            }
        }
    }

    private void bindProfilePictureUpload(ImageView profileImage) {
        profileImage.setOnClickListener(v -> onSelectProfilePicture());
    }

    /**
     * Only a successful result with this fragment's request code and a non-null data Uri is turned
     * into an upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    processFileUri(fileUri);
                }
            }
        }
    }

    /**
     * Turns a picked file into a pending upload history item for the profile album and hands it to
     * uploadUsingService. The configuration's album, if any, becomes the selected album, as a
     * group album when the configuration has a user group, flagged when that group's type is
     * EVENT; timeId fills both id arguments of the item.
     */
    private void processFileUri(Uri fileUri) {
        if (fileUri == null) {
            return;
        }

        UploadDetailData uploadDetailData = new UploadDetailData();
        uploadDetailData.setConfiguration(UploadConfiguration.forProfile());

        if (uploadDetailData.getConfiguration().getAlbum() != null) {
            UploadDetailItem selectedAlbum = new UploadDetailItem();
            selectedAlbum.setAlbum(uploadDetailData.getConfiguration().getAlbum());
            selectedAlbum.setType(UploadDetailItemType.ALBUM);
            if (uploadDetailData.getConfiguration().getUserGroup() != null) {
                uploadDetailData.setSelectedGroupAlbum(selectedAlbum, uploadDetailData.getConfiguration().getUserGroup().getType() != null
                        && uploadDetailData.getConfiguration().getUserGroup().getType() == UserGroupType.EVENT);
            } else {
                uploadDetailData.setSelectedAlbum(selectedAlbum);
            }
        }
        addSharedSelectedMediaFile(uploadDetailData, fileUri);
        // yyyyMMddHHmmss yields 14 digits, well within the range of a long.
        Long timeId = Long.parseLong(POST_UPLOAD_ID_FORMAT.format(new Date()));
        String albumSubType = uploadDetailData.getSelectedAlbum().getAlbum().getSubType();
        // A picked file that could not be copied leaves the selected list null or empty.
        if (uploadDetailData.getConfiguration().getSelected() == null || uploadDetailData.getConfiguration().getSelected().isEmpty()) {
            Toast.makeText(getActivity(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first selected file is uploaded; addSharedSelectedMediaFile adds at most one.
        MediaFile mediaFile = uploadDetailData.getConfiguration().getSelected().get(0);
        UploadHistoryItem uploadItem = new UploadHistoryItem(timeId, mediaFile.getFileUrl(), UploadHistoryItemStatus.PENDING.name(),
                uploadDetailData.getCaption(), System.currentTimeMillis(), PostType.PICTURE.name(), null, mediaFile.getOrientation(),
                null, timeId, albumSubType);

        uploadUsingService(uploadItem);
    }

    /**
     * The history row is written on the io scheduler, and only after it is saved is the upload
     * service started on the main thread; a failed save is only logged and no upload starts.
     */
    private void uploadUsingService(UploadHistoryItem uploadUsingService) {
        uploadSubscription = Observable.create((ObservableEmitter<UploadHistoryItem> emitter) -> {
            try {
                // Skips the write when the subscription was already disposed, for example by
                // onDestroy before the io thread ran it.
                if (!emitter.isDisposed()) {
                    getDatabase().uploadHistoryItemDao().saveUploadHistory(uploadUsingService);
                    emitter.onNext(uploadUsingService);
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            } catch (Throwable error) {
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UploadHistoryItem>() {
                    @Override
                    public void onNext(UploadHistoryItem uploadItem) {
                        Log.d(TAG, "Successfully saved upload item");
                        UploadService.startUploadService(ProfileEditFragment.this.getContext());
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e(TAG, "Failed to save upload item", error);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "Upload history item save operation completed");
                    }
                });
    }
    /**
     * Copies the shared Uri into a local File; only when that file exists is a selected picture
     * MediaFile with checksum, time and EXIF rotation appended, creating the list if needed. A
     * missing file adds nothing, which processFileUri reports as a failed upload.
     */
    private void addSharedSelectedMediaFile(@NonNull UploadDetailData uploadData, @NonNull Uri sharedUri) {
        String fileName = MediaScanUtil.getFileNameFromUri(getContext(), sharedUri);
        File selectedFile = MediaScanUtil.convertUriToFile(requireContext(), sharedUri, fileName);
        if (selectedFile.exists()){
            MediaFile mediaFile = new MediaFile();
            mediaFile.setFileUrl(selectedFile.getAbsolutePath());
            mediaFile.setSelected(true);
            mediaFile.setType(PostType.PICTURE);
            mediaFile.setChecksum(FileUtil.getFastChecksum(selectedFile));
            mediaFile.setTime(System.currentTimeMillis());
            mediaFile.setOrientation(ImageUtil.getExifRotationInfo(selectedFile.getAbsolutePath()));
            if (uploadData.getConfiguration().getSelected() == null) {
                uploadData.getConfiguration().setSelected(new ArrayList<>());
            }
            uploadData.getConfiguration().getSelected().add(mediaFile);
        }
    }

    /**
     * Opens the upload type picker with the profile upload configuration; tapping the profile
     * image calls this.
     */
    public void onSelectProfilePicture() {
        UploadTypePickerActivity.startActivity(getApp(), getActivity(), UploadConfiguration.forProfile());
    }
    private
    ApplicationEntryPoint getApp() {
        return getApplication();
    }

    private
    AppDatabase getDatabase() {
        return getApp().getDatabase();
    }

    /**
     * Any key whose new text differs from its baseline, or has no baseline, counts as a change.
     * First name "Ann" edited to "Anna" shows the buttons; back to "Ann" hides them when nothing
     * else differs, but only after sign-up, so during sign-up they stay.
     */
    private void checkValueChanges(int resourceId, String text) {
        updatedValues.put(resourceId, text);
        boolean hasChanges = false;
        for (Integer key : updatedValues.keySet()) {
            String newValue = updatedValues.get(key);
            String oldValue = originalValues.get(key);
            if (oldValue == null || !oldValue.equals(newValue)) {
                hasChanges = true;
            }
        }
        if (hasChanges) {
            updateButton.setVisibility(VISIBLE);
            bottomUpdateButton.setVisibility(VISIBLE);
        } else {
            if (isSignUpCompleted()) {
                updateButton.setVisibility(GONE);
                bottomUpdateButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Each baseline is stored and each text set before its watcher is attached, so filling the
     * fields on first load does not count as an edit. An address failing isAcceptableEmail is
     * shown empty with an empty baseline, and the e-mail validator then blocks the update until a
     * valid address is entered.
     */
    private void loadProfileTexts(View view) {
        if (getUserSession() != null && getUserSession().getUser() != null) {
            if (getUserSession().getUser().getFirstname() != null && getUserSession().getUser().getLastname() != null) {
                TextView header = view.findViewById(R.id.profileName);
                header.setText(String.format("%s %s", getUserSession().getUser().getFirstname(), getUserSession().getUser().getLastname()));
            }
            TextView header = view.findViewById(R.id.profileEmail);
            header.setText(getUserSession().getUser().getEmail());
            originalValues.put(R.id.firstNameEditText, getUserSession().getUser().getFirstname());
            TextInputEditText firstNameText = view.findViewById(R.id.firstNameEditText);
            firstNameText.setText(getUserSession().getUser().getFirstname());
            firstNameText.addTextChangedListener(getUpdateWatcher(view, R.id.firstNameEditText));
            originalValues.put(R.id.lastNameEditText, getUserSession().getUser().getLastname());
            TextInputEditText lastNameText = view.findViewById(R.id.lastNameEditText);
            lastNameText.setText(getUserSession().getUser().getLastname());
            lastNameText.addTextChangedListener(getUpdateWatcher(view, R.id.lastNameEditText));
            String email = "";
            if (isAcceptableEmail(getUserSession().getUser().getEmail())) {
                email = getUserSession().getUser().getEmail();
            }
            originalValues.put(R.id.emailEditText, email);
            TextInputEditText emailText = view.findViewById(R.id.emailEditText);
            emailText.setText(email);
            emailText.addTextChangedListener(getUpdateWatcher(view, R.id.emailEditText));

            // initPhoneNumber strips the dial code of the country that initCountryCode chose, so
            // this order is required.
            initCountryCode();
            initPhoneNumber();
            // The baseline is the matched country's dial code, while the field shows the code
            // stored on the user.
            originalValues.put(R.id.countryCodeEditText, this.selectedCountry.getDialCode());
            TextInputEditText countryCodeText = view.findViewById(R.id.countryCodeEditText);
            countryCodeText.setText(getUserSession().getUser().getCountryCode());
            countryCodeText.addTextChangedListener(getUpdateWatcher(view, R.id.countryCodeEditText));

            originalValues.put(R.id.phoneEditText, this.selectedPhone);
            TextInputEditText phoneText = view.findViewById(R.id.phoneEditText);
            phoneText.setText(this.selectedPhone);
            phoneText.addTextChangedListener(getUpdateWatcher(view, R.id.phoneEditText));
        }
    }

    /**
     * selectedCountry keeps its value between calls, so after the first load a stored code without
     * a match leaves the earlier choice in place.
     */
    private void initCountryCode() {
        List<Country> countries = getUserController().getCountries();
        if (getUserSession().getUser().getCountryCode() != null) {
            selectSpecificCountry(getUserSession().getUser().getCountryCode(), countries);
        }
        // A stored code that matches no dial code falls back to the default country too.
        if (selectedCountry == null) {
            selectDefaultCountry(countries);
        }
    }

    private void initPhoneNumber() {
        // selectedCountry must already be set by initCountryCode; if the list has no "Estonia"
        // entry and no dial code matched, it is still null here and this throws.
        String countryCode = removeNonDigits(this.selectedCountry.getDialCode());
        // With dial code "+372" and phone "+3725123456" the digits are "372" and "3725123456", so
        // the field shows "5123456". "-" stays "-", a null phone becomes an empty string, and a
        // local number that begins with the same digits is trimmed as well.
        String phoneNumber = "-".equals(getUserSession().getUser().getPhone())  ? "-" : removeNonDigits(getUserSession().getUser().getPhone());

        if (phoneNumber.startsWith(countryCode)) {
            this.selectedPhone = phoneNumber.substring(countryCode.length());
        } else {
            this.selectedPhone = phoneNumber;
        }
    }

    /**
     * Null counts as unacceptable, as does an address ending in the one blocked domain; used both
     * for the initial field text and by the e-mail validator.
     */
    private boolean isAcceptableEmail(String email) {
        return  email != null && !email.endsWith("@eesti.ee");
    }

    /**
     * Reports every keystroke to checkValueChanges, so the update buttons follow edits while they
     * are typed.
     */
    private TextWatcher getUpdateWatcher(View view, final int key) {
        return new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValueChanges(key, s.toString());
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) { }
        };
    }

    /**
     * Pops the back stack down to the profile screen, keeping that screen since inclusive is
     * false.
     */
    private void bindCancelButton(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    .popBackStack(R.id.profileFragment, false);
        });
    }

    /**
     * selectedApp is a one-element array so the choice lambda can change a value that the OK
     * lambda later reads.
     */
    private void showTotpAppChooserDialog(final String qrCodeData) {
        final int[] selectedApp = {0};  // 0 = Google Authenticator by default

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.profile_choose_app_title));

        builder.setSingleChoiceItems(totpApps, selectedApp[0], (dialog, which) -> {
            selectedApp[0] = which;
        });

        builder.setPositiveButton("OK", (dialog, which) -> {
            String packageName = selectedApp[0] == 1 ?
                    "com.azure.authenticator" :
                    "com.google.android.apps.authenticator2";

            // The QR data is opened first as a VIEW intent; if no app handles it, the market page
            // of the chosen package is tried, and then the same package's store web page.
            try {
                Intent copyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrCodeData));
                copyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(copyIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e2) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();

        // The dialog's buttons exist only once it is shown, so their colours are set after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
    }


}
