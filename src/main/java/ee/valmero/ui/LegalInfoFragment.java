/*
 * Inflates the legal info row, fills its text with an HTML-formatted string whose links point at
 * one of two sites, picked from the signed-in user's origin, and makes those links tappable.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.valmero.R;

/**
 * Profile's "legal" row: links to the terms of service and the privacy policy of the user's site.
 */
public class LegalInfoFragment extends AbstractBaseFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_legal_info, container, false);
        TextView legalInfoText = view.findViewById(R.id.legalInfoText);

        // The origin value selects which site's documents are linked, as on the profile edit screen.
        boolean isFinnish = "valmero.fi".equals(getUserSession().getUser().getOrigin());
        // Any other origin, null included, gets the second site.
        String url = isFinnish ? "https://www.portal-fi.example" : "https://www.portal-ee.example";
        // The same URL is passed as both format arguments of the string resource before the result
        // is parsed as HTML.
        legalInfoText.setText(Html.fromHtml(getString(R.string.legal_info_documents, url, url)));
        // Without LinkMovementMethod the parsed links would be drawn but would not react to taps.
        legalInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
