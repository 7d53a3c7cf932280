/*
 * Loads an external consents page in a WebView and watches the URLs it visits; when one contains
 * the success path, it stops reacting to the page and navigates to the prescription list. The URL
 * arrives through newInstance's arguments and is read in onCreate, which runs before onCreateView
 * loads it. Redirects are checked both in shouldOverrideUrlLoading and in onPageFinished, and
 * webViewDisabled makes sure only the first match navigates.
 */
package ee.valmero.ui;

import android.annotation.SuppressLint;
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

public class XRoadConsentsExternalWebViewFragment extends AbstractBaseFragment {

    static final String ARG_CONSENTS_REDIRECT_URL = "consentsRedirectUrl";

    private final static String TAG = XRoadConsentsExternalWebViewFragment.class.getSimpleName();

    private String consentsRedirectUrl;

    /**
     * Cleared after the first finished page, which is when the web view is set visible.
     */
    private boolean firstLoad = true;

    // Set on a successful redirect so that following web view events are ignored and navigation is not repeated.
    private boolean webViewDisabled = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xroad_consents_external_web_view, container, false);

        WebView webview = view.findViewById(R.id.webView);
        // JavaScript, DOM storage and the web database are enabled for the external page.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, url);
                // Returning true cancels the load, so after a success every further navigation in
                // the page is blocked.
                if (webViewDisabled) {
                    return true;
                }

                if (isSuccessRedirect(url)) {
                    processSuccessRedirect(view);
                    return true;
                }
                // Returning false lets the WebView load any other URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The initial loadUrl does not pass through shouldOverrideUrlLoading, so finished
                // pages are checked here as well.
                if (!webViewDisabled) {
                    if (firstLoad) {
                        firstLoad = false;
                        webview.setVisibility(View.VISIBLE);
                    }
                    if (isSuccessRedirect(url)) {
                        processSuccessRedirect(view);
                    }
                }
            }
        });

        webview.loadUrl(consentsRedirectUrl);
        return view;
    }

    private boolean isSuccessRedirect(String url) {
        // On success we process the redirect event and do not allow web view to continue.
        return url.contains("health-app.example/app/#/prescription-list");
    }

    private void processSuccessRedirect(WebView view) {
        // Disable web view first
        webViewDisabled = true;
        try {
            processConsentsReceivedSuccess(view);
        } catch (Exception e) {
            // A second failure is not caught and propagates out of the WebView callback.
            Log.e(TAG, "Failed initial redirect. Attempt URL based redirect.");
            // Retry the navigation once
            processConsentsReceivedSuccess(view);
        }
    }

    private void processConsentsReceivedSuccess(WebView view) {
        // Navigate to prescription list view, popping back to it if it is already in the view stack
        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.bookingStepPrescriptionListFragment, false)
                .build();
        // A non-inclusive pop to the prescription list keeps an existing copy of it and drops the
        // screens above it before navigating.
        Navigation.findNavController(view).navigate(R.id.action_xRoadConsentsExternalWebViewFragment_to_bookingStepPrescriptionListFragment, null, options);
    }

    public static XRoadConsentsExternalWebViewFragment newInstance(String consentsRedirectUrl) {
        XRoadConsentsExternalWebViewFragment fragment = new XRoadConsentsExternalWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONSENTS_REDIRECT_URL, consentsRedirectUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL stays null.
        if (getArguments() != null) {
            consentsRedirectUrl = getArguments().getString(ARG_CONSENTS_REDIRECT_URL);
        }
    }
}
