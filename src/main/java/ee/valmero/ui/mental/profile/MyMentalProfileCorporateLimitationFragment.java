/*
 * Collects an employer email address, checks it loosely, sends it through the business service
 * controller's recommend-to-employer request, and then leaves the screen. The click handler stores
 * the Rx observer in a field so that onDestroy can dispose it if the request is still running. The
 * screen is popped from the back stack whether the request delivers a response or fails.
 */
package ee.valmero.ui.mental.profile;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class MyMentalProfileCorporateLimitationFragment extends AbstractBaseFragment {

    /**
     * Each valid click overwrites this field, so only the most recent request is disposed in
     * onDestroy.
     */
    private DisposableObserver<?> submitEmailSubscription;

    public MyMentalProfileCorporateLimitationFragment() {
        // Required empty public constructor
    }

    public static MyMentalProfileCorporateLimitationFragment newInstance() {
        MyMentalProfileCorporateLimitationFragment fragment = new MyMentalProfileCorporateLimitationFragment();
        return fragment;
    }

    @Override
    public void onDestroy() {
        // The field stays null until the first valid submit; disposing stops a late callback from
        // popping the back stack of a destroyed view.
        if (submitEmailSubscription != null && !submitEmailSubscription.isDisposed()) {
            submitEmailSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_mental_profile_corporate_limitation, container, false);

        final TextInputEditText email = (TextInputEditText) view.findViewById(R.id.employerEmail);
        final View submitButton = view.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(button -> {
            Editable emailValue = email.getText();
            // Validation is minimal: any non-null, non-empty text that contains "@" passes, so
            // "a@" is accepted. Text such as "name.example" fails, marks the field with an error
            // and shows a toast, and no request is sent.
            if (emailValue == null || emailValue.toString().isEmpty() || !emailValue.toString().contains("@")) {
                email.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
                return;
            }
            this.submitEmailSubscription = getBusinessServiceController().recommendToEmployerRequest(emailValue.toString())
                    .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            // With a Response wrapper type, Retrofit delivers non-2xx statuses
                            // here rather than to onError, so any HTTP answer closes the screen.
                            Navigation.findNavController(view).popBackStack();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The error path runs the base observer handling first and then closes
                            // the screen the same way as a success.
                            super.onError(throwable);
                            Navigation.findNavController(view).popBackStack();
                        }
                    });
        });

        bindBackButton(view);

        return view;
    }
}
