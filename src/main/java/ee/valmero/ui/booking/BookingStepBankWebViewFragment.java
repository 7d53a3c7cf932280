/*
 * Loads a bank payment HTML form into a WebView, clicks its submit button by script once the first
 * page finishes, and then checks each URL the WebView tries to open or finishes loading. A success
 * URL leads to the booking list or to the consultant-search screen, depending on what the booking
 * controller holds. An error or login URL leads to the payment-failed screen. Every route pops the
 * back stack to servicesFragment but keeps that screen. The webViewDisabled flag is set before any
 * navigation, so later callbacks ignore further URLs and only one redirect is acted on.
 */
package ee.valmero.ui.booking;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.ui.AbstractBaseFragment;

public class BookingStepBankWebViewFragment extends AbstractBaseFragment {
    private static final String TAG = BookingStepBankWebViewFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate; the next screen gets the
     * request id under the same literal key.
     */
    static final String ARG_BOOKING_INSTANT_REQUEST_BANK_FORM = "bankForm";
    static final String ARG_BOOKING_INSTANT_REQUEST_ID = "bookingInstantRequestId";
    private String bankForm;
    private Long bookingInstantRequestId;
    /**
     * Stays true only until the first onPageFinished, so the form is submitted by script just once
     * and not again on later pages.
     */
    private boolean firstLoad = true;
    /**
     * Set by both process*Redirect methods before they navigate; once true,
     * shouldOverrideUrlLoading blocks every navigation and onPageFinished does nothing.
     */
    private boolean webViewDisabled = false;
    /**
     * Written as a side effect of every isSuccessRedirect call and read only in the fallback
     * branch of processSuccessRedirect, to pick a destination from the last URL seen.
     */
    private boolean isGenericBookingSuccessUrl;

    public static BookingStepBankWebViewFragment newInstance(String bankForm, Long bookingInstantRequestId) {
        BookingStepBankWebViewFragment fragment = new BookingStepBankWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOKING_INSTANT_REQUEST_BANK_FORM, bankForm);
        args.putLong(ARG_BOOKING_INSTANT_REQUEST_ID, bookingInstantRequestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bankForm = getArguments().getString(ARG_BOOKING_INSTANT_REQUEST_BANK_FORM);
            // Bundle.getLong returns 0 when the key is absent, so the id is never null after this
            // point if arguments exist.
            bookingInstantRequestId = getArguments().getLong(ARG_BOOKING_INSTANT_REQUEST_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_step_bank_web_view, container, false);

        WebView webview = view.findViewById(R.id.webView);
        // JavaScript must be on for the evaluateJavascript click in onPageFinished to run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);

        Log.d(TAG, "Submitting form: " + bankForm);
        // The form markup is loaded directly with an empty base URL, so the first page is the
        // local form and the bank is reached only when the form is submitted.
        webview.loadDataWithBaseURL("", bankForm, "text/html; charset=utf-8", "UTF-8", "");
        webview.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, url);
                        if (webViewDisabled) {
                            return true;
                        }
                        if (isSuccessRedirect(url)) {
                            processSuccessRedirect(view);
                            return true;
                        }
                        if (isErrorRedirect(url)) {
                            processFailureRedirect(view);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (!webViewDisabled) {
                            // The first finished page is the local form; clicking its 'sendBtn'
                            // element submits it, and the WebView is made visible only after the
                            // script's callback returns.
                            if (firstLoad) {
                                firstLoad = false;
                                view.evaluateJavascript(
                                        "javascript:document.getElementById('sendBtn').click()",
                                        r -> {
                                            Log.d(TAG, "Finished loading page. Submitted form.");
                                            webview.setVisibility(View.VISIBLE);
                                        }
                                );
                            }
                            // The finished URL is checked as well, so a matching page that was not
                            // intercepted above is still handled; the webViewDisabled guard keeps
                            // this from navigating twice.
                            if (isSuccessRedirect(url)) {
                                processSuccessRedirect(view);
                            } else if (isErrorRedirect(url)) {
                                processFailureRedirect(view);
                            }
                        }
                    }
                });

        return view;
    }

    /**
     * A URL counts as success if it holds either generic success path or the pending path for this
     * request. For example, with id 42 the URL must contain ".../booking/instant/42/pending"; with
     * a missing argument the id is 0 and "/instant/0/pending" is matched instead.
     */
    private boolean isSuccessRedirect(String url) {
        // Any of the known success URLs counts as a successful redirect
        boolean isCityBaltikaSuccessUrl = url.contains("telehealth.example/app/#/booking-success");
        boolean isPhoneConsultancySuccessUrl = url.contains("telehealth.example/app/#/booking/checkout/success");
        isGenericBookingSuccessUrl = isCityBaltikaSuccessUrl || isPhoneConsultancySuccessUrl;
        return isGenericBookingSuccessUrl || url.contains("telehealth.example/app/#/booking/instant/" + bookingInstantRequestId + "/pending");
    }

    private boolean isErrorRedirect(String url) {
        // Any of the known error or login URLs counts as a failed redirect
        return url.contains("telehealth.example/app/#/booking/checkout/error")
                || url.contains("telehealth.example/logi-sisse")
                || url.contains("telehealth.example/login")
                || url.contains("telehealth.example/vhod");
    }

    private void processFailureRedirect(WebView view) {
        // Disabled before navigating, so callbacks that fire while the screen is being left do not
        // start a second navigation.
        webViewDisabled = true;
        // Pops the back stack up to servicesFragment
        NavOptions navOptions = new NavOptions.Builder() //
                .setPopUpTo(R.id.servicesFragment, false) //
                .build();

        Navigation.findNavController(view).navigate(
                R.id.action_bookingStepBankWebViewFragment_to_bookingStepPaymentFailedFragment,
                null,
                navOptions
        );
    }

    /**
     * First picks the destination from the booking controller: a held booking goes to the booking
     * list, otherwise the instant request flow runs, and the used entry is cleared. If that
     * throws, the destination is picked from the URL flag instead, and nothing is cleared.
     */
    private void processSuccessRedirect(WebView view) {
        webViewDisabled = true;
        try {
            if (getBookingController().getBooking() != null) {
                processBookingSuccess(view, true);
            } else {
                processInstantBookingRequestSuccess(view, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed initial redirect. Attempt URL based redirect.");
            if (isGenericBookingSuccessUrl) {
                processBookingSuccess(view, false);
            } else {
                processInstantBookingRequestSuccess(view, false);
            }
        }
    }

    private void processInstantBookingRequestSuccess(WebView view, boolean cleanUpBookingController) {
        // The prolong flag is read before the request may be cleared below; reading it afterwards
        // would always give false.
        boolean prolongAllowed = false;
        // A missing request or a null prolonged flag counts as not allowed.
        if (getBookingController().getBookingRequest() != null
                && getBookingController().getBookingRequest().getProlongedRequestAllowed() != null) {
            prolongAllowed = (getBookingController().getBookingRequest().getProlongedRequestAllowed());
        }
        if (cleanUpBookingController) {
            getBookingController().setBookingRequest(null);
        }

        // Pops the back stack up to servicesFragment
        NavOptions navOptions = new NavOptions.Builder() //
                .setPopUpTo(R.id.servicesFragment, false) //
                .build();
        Bundle args = new Bundle();
        // The request id and prolong flag are passed to the consultant-search screen as navigation
        // arguments.
        args.putLong("bookingInstantRequestId", bookingInstantRequestId);
        args.putBoolean("bookingInstantRequestRepeatAllowed", prolongAllowed);

        Navigation.findNavController(view).navigate(
                R.id.action_bookingStepBankWebViewFragment_to_bookingSearchingConsultantFragment, args,
                navOptions
        );
    }

    private void processBookingSuccess(WebView view, boolean cleanUpBookingController) {
        // Clearing happens only on the first attempt; the URL-based fallback leaves the controller
        // as it is.
        if (cleanUpBookingController) {
            getBookingController().setBooking(null);
        }

        // Pops the back stack up to servicesFragment
        NavOptions navOptions = new NavOptions.Builder() //
                .setPopUpTo(R.id.servicesFragment, false) //
                .build();

        Navigation.findNavController(view).navigate(
                R.id.action_bookingStepBankWebViewFragment_to_bookingListFragment, null,
                navOptions
        );
    }
}
