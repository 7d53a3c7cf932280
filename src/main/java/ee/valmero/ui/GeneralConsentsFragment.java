/*
 * Shows the updated general-consent text and lets the user accept it before moving on to the
 * services screen. The save button starts disabled and then follows the consent checkbox. A click
 * calls acceptUserGeneralConsent, and a successful response navigates on while removing this
 * screen from the back stack. An unsuccessful response or an error re-enables the button and keeps
 * the user here.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class GeneralConsentsFragment extends AbstractBaseFragment {

    private static final String TAG = "GeneralConsentsFragment";

    private DisposableObserver<?> subscription;

    public static GeneralConsentsFragment newInstance() {
        return new GeneralConsentsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (subscription!=null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_general_consents, container, false);
        TextView consentsUpdated = view.findViewById(R.id.consentsUpdated);

        // The user's origin selects one of two links, and the same link fills both placeholders of
        // the formatted string, which is then parsed as HTML.
        boolean isFinnish = "valmero.fi".equals(getUserSession().getUser().getOrigin());
        String url = isFinnish ? "https://www.healthapp-fi.example" : "https://www.healthapp-ee.example";
        consentsUpdated.setText(Html.fromHtml(getString(R.string.general_consents_updated, url, url)));
        // Without LinkMovementMethod, the links rendered by Html.fromHtml would show but not
        // respond to taps.
        consentsUpdated.setMovementMethod(LinkMovementMethod.getInstance());

        View saveButton = view.findViewById(R.id.saveButton);
        // Starts disabled because the consent box has not been ticked yet.
        disableCustomButton(saveButton);
        saveButton.setOnClickListener(v -> {
            if (disableCustomButton(saveButton)) {
                subscription = getUserController().acceptUserGeneralConsent()
                        .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                // The button is re-enabled before the status is checked, so it is
                                // usable again after either outcome.
                                enableCustomButton(saveButton);
                                // A non-2xx status only logs the code and keeps the user on this
                                // screen.
                                if (!response.isSuccessful()) {
                                    Log.d(TAG, "Failed accepting consents, code " + response.code());
                                    return;
                                }
                                Log.d(TAG, "Consents accepted");

                                // popUpTo this fragment inclusive removes it from the back stack,
                                // so pressing back from services does not reopen the consents.
                                NavOptions navOptions = new NavOptions.Builder()
                                        .setPopUpTo(R.id.generalConsentsFragment, true).build();
                                Navigation.findNavController(view).navigate(
                                        R.id.action_generalConsentsFragment_to_servicesFragment, null, navOptions);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                enableCustomButton(saveButton);
                                Log.d(TAG, "Failed accepting consents", e);
                            }
                        });
            }
        });

        CheckBox consentCheckBox = view.findViewById(R.id.consentCheckBox);
        consentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // saving is only allowed while consent is given
            if (isChecked) {
                enableCustomButton(saveButton);
            } else {
                disableCustomButton(saveButton);
            }
        });

        return view;
    }
}
