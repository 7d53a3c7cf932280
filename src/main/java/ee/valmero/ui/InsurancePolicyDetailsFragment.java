/*
 * Shows the covers of one insurance policy, plus a contact line for the insurer. onCreateView
 * reads the policy id and the optional contact email, phone and time window from the fragment
 * arguments. It draws the contact text at once and starts an asynchronous request for the policy's
 * covers while a progress view is shown. When the list arrives it is kept in insurancePolicyCovers
 * and each cover becomes one inflated row in packageBlockWrapperLayout; on failure only the back
 * button is wired. The loader and onDestroy share the single subscription field, and both dispose
 * any request still running.
 */
package ee.valmero.ui;

import static ee.valmero.utils.StringUtil.isNotNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.insurance.Cover;
import ee.valmero.model.insurance.CoverTranslation;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.List;

public class InsurancePolicyDetailsFragment extends AbstractBaseFragment {
    private static final String TAG = InsurancePolicyDetailsFragment.class.getSimpleName();

    /**
     * Argument keys read in onCreateView; the policy id is read as a long and the four contact
     * values as strings.
     */
    public static final String INSURANCE_POLICY_ID = "insurancePolicyId";
    public static final String INSURANCE_CONTACT_EMAIL = "insuranceContactEmail";
    public static final String INSURANCE_CONTACT_PHONE = "insuranceContactPhone";
    public static final String INSURANCE_CONTACT_START_TIME = "insuranceContactStartTime";
    public static final String INSURANCE_CONTACT_END_TIME = "insuranceContactEndTime";

    /**
     * Holds the covers request; it is replaced on each load and disposed before a new one starts
     * and in onDestroy.
     */
    private DisposableObserver<?> subscription;
    private LinearLayout packageBlockWrapperLayout;
    private View progressBar;
    private Long insurancePolicyId;
    /**
     * Null until the first successful response; bindInsurancePolicyCoverBlocks is reached only
     * after onNext has set it.
     */
    private List<Cover> insurancePolicyCovers;
    /**
     * The pattern "0.#" prints at most one fraction digit and drops a zero fraction, so 1500.0
     * becomes "1500" and 2.5 stays "2.5". Every money amount, deductible percentage and coverage
     * rate on the rows goes through it.
     */
    private DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.#");
    private String insuranceContactEmail;
    private String insuranceContactPhone;
    private String insuranceContactStartTime;
    private String insuranceContactEndTime;

    public static InsurancePolicyDetailsFragment newInstance() {
        return new InsurancePolicyDetailsFragment();
    }

    @Override
    public void onDestroy() {
        // Disposing stops the pending covers request from calling back into views after the
        // fragment is gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_insurance_policy_details, container, false);
        packageBlockWrapperLayout = root.findViewById(R.id.packageBlockWrapperLayout);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong gives 0 when the key is absent; if there are no arguments at all the
            // id stays null.
            insurancePolicyId = bundle.getLong(INSURANCE_POLICY_ID);
            String bundleInsuranceContactEmail = bundle.getString(INSURANCE_CONTACT_EMAIL);
            // An empty string is treated like a missing one, so each contact field is either left
            // null or holds a non-empty value.
            if (bundleInsuranceContactEmail != null && !bundleInsuranceContactEmail.isEmpty()) {
                insuranceContactEmail = bundleInsuranceContactEmail;
            }
            String bundleInsuranceContactPhone = bundle.getString(INSURANCE_CONTACT_PHONE);
            if (bundleInsuranceContactPhone != null && !bundleInsuranceContactPhone.isEmpty()) {
                insuranceContactPhone = bundleInsuranceContactPhone;
            }
            String bundleInsuranceContactStartTime = bundle.getString(INSURANCE_CONTACT_START_TIME);
            if (bundleInsuranceContactStartTime != null && !bundleInsuranceContactStartTime.isEmpty()) {
                insuranceContactStartTime = bundleInsuranceContactStartTime;
            }
            String bundleInsuranceContactEndTime = bundle.getString(INSURANCE_CONTACT_END_TIME);
            if (bundleInsuranceContactEndTime != null && !bundleInsuranceContactEndTime.isEmpty()) {
                insuranceContactEndTime = bundleInsuranceContactEndTime;
            }
        }

        // progressBar must be assigned before loadInsurancePolicyDetails, because its first step
        // shows it.
        progressBar = root.findViewById(R.id.progress);
        loadInsurancePolicyDetails(root);
        // The contact line needs only the arguments, so it is drawn right away instead of waiting
        // for the request.
        renderInsuranceContact(root);
        return root;
    }

    /**
     * Chooses one of three string resources by which of email and phone are present. Both present
     * uses the combined text with start time, end time, phone and email. Email alone omits the
     * times, and phone alone still passes the start and end times. With neither, the view is
     * hidden.
     */
    private void renderInsuranceContact(View root) {
        TextView insuranceContactTextView = (TextView) root.findViewById(R.id.insuranceContact);

        if (insuranceContactEmail != null && !insuranceContactEmail.isEmpty() &&
            insuranceContactPhone != null && !insuranceContactPhone.isEmpty()) {

            insuranceContactTextView.setText(
                getString(
                    R.string.insurance_policy_contact_us_phone_or_email,
                    insuranceContactStartTime,
                    insuranceContactEndTime,
                    insuranceContactPhone,
                    insuranceContactEmail
                )
            );
            insuranceContactTextView.setVisibility(View.VISIBLE);
        } else if (insuranceContactEmail != null && !insuranceContactEmail.isEmpty()) {
            insuranceContactTextView.setText(
                getString(
                    R.string.insurance_policy_contact_us_email_only,
                    insuranceContactEmail
                )
            );
            insuranceContactTextView.setVisibility(View.VISIBLE);
        } else if (insuranceContactPhone != null && !insuranceContactPhone.isEmpty()) {
            insuranceContactTextView.setText(
                getString(
                    R.string.insurance_policy_contact_us_phone_only,
                    insuranceContactStartTime,
                    insuranceContactEndTime,
                    insuranceContactPhone
                )
            );
            insuranceContactTextView.setVisibility(View.VISIBLE);
        } else {
            insuranceContactTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Disposes any earlier request first, so only one response can write insurancePolicyCovers and
     * rebuild the rows. The root view is captured by the callbacks so they can bind the buttons
     * later.
     */
    private void loadInsurancePolicyDetails(View root) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        setLoaderStatus(true);
        subscription = getInsuranceController().getInsurancePolicyCovers(insurancePolicyId)
                .subscribeWith(new DisposeOnCompleteObserver<List<Cover>>() {
                    @Override
                    public void onNext(List<Cover> insurancePolicyUses) {
                        // The loader is hidden on success and on error.
                        setLoaderStatus(false);
                        insurancePolicyCovers = insurancePolicyUses;

                        // Buttons are bound once the request finishes, so the back button does
                        // nothing while the first load is in flight.
                        bindComponents(root);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "    Failed loading insurance active policies 2", throwable);
                        setLoaderStatus(false);
                        // On failure only the back button is bound and no cover rows are added, so
                        // the user can still leave the screen.
                        bindButtons(root);
                    }
                });
    }

    private void setLoaderStatus(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void bindComponents(View root) {
        bindButtons(root);
        bindInsurancePolicyCoverBlocks();
    }

    /**
     * Back navigates to the insurance fragment and pops the back stack up to and including
     * startFragment; the NavOptions are built on each click.
     */
    private void bindButtons(View root) {
        root.findViewById(R.id.backButton).setOnClickListener((view) -> {

            NavOptions homeOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.startFragment, true)
                    .build();

            Navigation.findNavController(root).navigate(
                    R.id.action_insurancePolicyDetailsFragment_to_insuranceFragment,
                    null,
                    homeOptions
            );
        });
    }

    private void bindInsurancePolicyCoverBlocks() {
        // Clears the rows from any earlier load, so a reload replaces the list instead of
        // appending to it.
        packageBlockWrapperLayout.removeAllViewsInLayout();

        for (Cover insurancePolicyCover : insurancePolicyCovers) {
            // Each cover gets its own row, inflated without attaching; it is added to the wrapper
            // only at the end of the loop body, after all its fields are set.
            View insurancePolicyCoverView = getLayoutInflater().inflate(R.layout.list_item_insurance_policy_cover, packageBlockWrapperLayout, false);

            TextView coverTitleTextView = insurancePolicyCoverView.findViewById(R.id.coverTitleTextView);
            TextView coverDescriptionTextView = insurancePolicyCoverView.findViewById(R.id.coverDescriptionTextView);
            TextView coverExtraTextView = insurancePolicyCoverView.findViewById(R.id.coverExtraTextView);
            TextView coverLimitTextView = insurancePolicyCoverView.findViewById(R.id.coverLimitTextView);
            TextView coverDeductibleTextView = insurancePolicyCoverView.findViewById(R.id.coverDeductibleTextView);
            ImageView coverStatusImageView = insurancePolicyCoverView.findViewById(R.id.coverStatusImage);
            TextView readMoreLink = insurancePolicyCoverView.findViewById(R.id.readMoreLink);
            TextView invoiceNeededByEmployerTextView = insurancePolicyCoverView.findViewById(R.id.invoiceNeededByEmployer);
            TextView preAuthorizationRequiredTextView = insurancePolicyCoverView.findViewById(R.id.preAuthorizationRequired);
            View coverSeparatorView = insurancePolicyCoverView.findViewById(R.id.coverSeparatorView);

            String coverCoverageTitleOrDescription = "";
            // Whether a title exists is judged on the untranslated title, while the shown text
            // comes from getCoverTitle, which may return a translation. A child cover (one with a
            // parent) hides its title view and puts its title, prefixed with "- ", in front of the
            // description text. A top-level cover shows its title in its own view.
            if (insurancePolicyCover.getTitle() != null && !insurancePolicyCover.getTitle().isEmpty()) {
                if (insurancePolicyCover.getParent() != null) {
                    coverCoverageTitleOrDescription += "- " + getCoverTitle(insurancePolicyCover);
                    coverTitleTextView.setVisibility(View.GONE);
                } else {
                    coverTitleTextView.setText(getCoverTitle(insurancePolicyCover));
                    coverTitleTextView.setVisibility(View.VISIBLE);
                }
            } else {
                coverTitleTextView.setText("");
                coverTitleTextView.setVisibility(View.GONE);
            }
            // The description is added to the same text that may already hold a child title.
            if (insurancePolicyCover.getDescription() != null && !insurancePolicyCover.getDescription().isEmpty()) {
                coverCoverageTitleOrDescription += getCoverDescription(insurancePolicyCover);
            }
            if (!coverCoverageTitleOrDescription.isEmpty()) {
                coverDescriptionTextView.setText(coverCoverageTitleOrDescription);
                coverDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                coverDescriptionTextView.setText("");
                coverDescriptionTextView.setVisibility(View.GONE);
            }
            // Every optional part starts hidden and without a click handler, so only the checks
            // below decide what this row shows.
            coverExtraTextView.setVisibility(View.GONE);
            coverLimitTextView.setVisibility(View.GONE);
            coverDeductibleTextView.setVisibility(View.GONE);
            coverStatusImageView.setVisibility(View.GONE);
            readMoreLink.setVisibility(View.GONE);
            readMoreLink.setOnClickListener(null);
            invoiceNeededByEmployerTextView.setVisibility(View.GONE);
            preAuthorizationRequiredTextView.setVisibility(View.GONE);

            // The invoice, pre-authorization, extra, limit, deductible and read-more parts are
            // filled only for limit-grouping parents. Other covers show at most a title, a
            // description and the separator.
            if (insurancePolicyCover.isLimitGroupingParent()) {
                if (insurancePolicyCover.getInvoiceNeededByEmployer() != null && insurancePolicyCover.getInvoiceNeededByEmployer()) {
                    invoiceNeededByEmployerTextView.setVisibility(View.VISIBLE);
                }
                if (insurancePolicyCover.getPreAuthorizationRequired() != null && insurancePolicyCover.getPreAuthorizationRequired()) {
                    preAuthorizationRequiredTextView.setVisibility(View.VISIBLE);
                    // With a URL, the HTML string embeds it and LinkMovementMethod makes the link
                    // tappable. Without one, the plain notice is used and link handling is
                    // cleared.
                    if (insurancePolicyCover.getPreAuthorizationUrl() != null && !insurancePolicyCover.getPreAuthorizationUrl().isEmpty()) {
                        preAuthorizationRequiredTextView.setText(
                                Html.fromHtml(
                                        getString(R.string.package_details_cover_pre_authorization_required_with_link, insurancePolicyCover.getPreAuthorizationUrl())
                                )
                        );
                        preAuthorizationRequiredTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        preAuthorizationRequiredTextView.setText(Html.fromHtml(getString(R.string.package_details_cover_pre_authorization_required)));
                        preAuthorizationRequiredTextView.setMovementMethod(null);
                    }
                }
                if (isNotNull(getCoverExtra(insurancePolicyCover))) {
                    coverExtraTextView.setText(getCoverExtra(insurancePolicyCover));
                    coverExtraTextView.setVisibility(View.VISIBLE);
                }
                // Calling getCoverLimit here can itself set the cover's inclusion flag. That
                // happens when the cover has no amounts, is no exclusion and has no extra,
                // deductible or rate, so the isInclusion branch below then picks the accept icon
                // for it. Exclusions get the cancel icon, inclusions the accept icon, and only
                // other covers show the limit text.
                if (isNotNull(getCoverLimit(insurancePolicyCover))) {
                    if (insurancePolicyCover.isExclusion()) {
                        coverStatusImageView.setImageDrawable(requireContext().getDrawable(R.drawable.ic_cancel));
                        coverStatusImageView.setVisibility(View.VISIBLE);
                    } else if (insurancePolicyCover.isInclusion()) {
                        coverStatusImageView.setImageDrawable(requireContext().getDrawable(R.drawable.ic_accept_blue));
                        coverStatusImageView.setVisibility(View.VISIBLE);
                    } else {
                        coverLimitTextView.setText(getCoverLimitDisplayText(insurancePolicyCover));
                        coverLimitTextView.setVisibility(View.VISIBLE);
                    }
                }
                // Excluded covers get no deductible line. A deductible takes precedence over a
                // coverage rate, and at most one of the two is shown, in the same text view.
                if (!insurancePolicyCover.isExclusion()) {
                    String coverDeductibleString = getCoverDeductible(insurancePolicyCover);
                    String coverCoverageRateString = getCoverCoverageRate(insurancePolicyCover);
                    if (isNotNull(coverDeductibleString)) {
                        coverDeductibleTextView.setVisibility(View.VISIBLE);
                        coverDeductibleTextView.setText(requireContext().getString(R.string.package_details_deductible, coverDeductibleString));
                    } else if (isNotNull(coverCoverageRateString)) {
                        coverDeductibleTextView.setVisibility(View.VISIBLE);
                        coverDeductibleTextView.setText(requireContext().getString(R.string.package_details_coverage_rate, coverCoverageRateString));
                    }
                }
                // The tap opens the URL through an ACTION_VIEW intent, so the system picks the app
                // that handles it.
                if (insurancePolicyCover.getMoreInfoUrl() != null && !insurancePolicyCover.getMoreInfoUrl().isEmpty()) {
                    readMoreLink.setVisibility(View.VISIBLE);
                    readMoreLink.setMovementMethod(LinkMovementMethod.getInstance());
                    readMoreLink.setOnClickListener((v) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(insurancePolicyCover.getMoreInfoUrl()));
                        startActivity(intent);
                    });
                }
            }

            // The separator is set for every cover, not only for limit-grouping parents.
            coverSeparatorView.setVisibility(insurancePolicyCover.isBottomBorder() ? View.VISIBLE : View.GONE);
            packageBlockWrapperLayout.addView(insurancePolicyCoverView);
        }
    }

    private String getCoverDescription(Cover insurancePolicyCover) {
        return getCoverTitleOrDescription(insurancePolicyCover, false);
    }

    private String getCoverTitle(Cover insurancePolicyCover) {
        return getCoverTitleOrDescription(insurancePolicyCover, true);
    }

    /**
     * Returns the title or description of the first translation whose language equals the user's
     * device language, even if that field is null. With no match or no translations it falls back
     * to the cover's own field. Example: device language "et" with translations for "en" and "et"
     * returns the "et" entry.
     */
    private String getCoverTitleOrDescription(Cover insurancePolicyCover, boolean isTitle) {
        if (insurancePolicyCover.getTranslations() != null && !insurancePolicyCover.getTranslations().isEmpty()) {
            String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
            for (CoverTranslation coverTranslation : insurancePolicyCover.getTranslations()) {
                if (coverTranslation.getLanguage().equals(deviceLanguage)) {
                    if (isTitle) {
                        return coverTranslation.getTitle();
                    } else {
                        return coverTranslation.getDescription();
                    }
                }
            }
        }
        if (isTitle) {
            return insurancePolicyCover.getTitle();
        } else {
            return insurancePolicyCover.getDescription();
        }
    }

    private String getCoverLimitDisplayText(Cover insurancePolicyCover) {
        return requireContext().getString(R.string.package_details_limits, getCoverLimit(insurancePolicyCover));
    }

    /**
     * Precedence is per-user limit, then per-employee limit, then "x" for an exclusion, then a
     * tick for a cover with nothing else to show, otherwise an empty string. Amounts use
     * DECIMAL_FORMAT followed by the cover's currency or the euro sign, e.g. 1500.0 with no
     * currency gives "1500€". In the tick case it also sets the cover's inclusion flag.
     */
    private String getCoverLimit(Cover insurancePolicyCover) {
        if (insurancePolicyCover.getCoverLimitAmountPerUser() != null) {
            return DECIMAL_FORMAT.format(insurancePolicyCover.getCoverLimitAmountPerUser()) + (isNotNull(insurancePolicyCover.getCurrency()) ? insurancePolicyCover.getCurrency() : '€');
        } else if (insurancePolicyCover.getCoverLimitAmountPerEmployee() != null) {
            return DECIMAL_FORMAT.format(insurancePolicyCover.getCoverLimitAmountPerEmployee()) + (isNotNull(insurancePolicyCover.getCurrency()) ? insurancePolicyCover.getCurrency() : '€');
        } else if (insurancePolicyCover.isExclusion()) {
            return "x";
        } else {
            // A cover with nothing else to show is marked as included
            if (!isNotNull(getCoverExtra(insurancePolicyCover)) && !isNotNull(getCoverDeductible(insurancePolicyCover)) && !isNotNull(getCoverCoverageRate(insurancePolicyCover))) {
                insurancePolicyCover.setInclusion(true);
                return "✔";
            } else {
                return "";
            }
        }
    }

    /**
     * Joins up to four parts, each on its own line: extra conditions, total limit with currency,
     * amount covered with its unit, and cost limit per unit with currency. Example: conditions
     * "Once a year" and a total of 500.0 without currency give "Once a year\n500€". The result is
     * empty when none of the parts is present.
     */
    private String getCoverExtra(Cover insurancePolicyCover) {
        String coverExtra = "";
        if (isNotNull(insurancePolicyCover.getExtraConditions())) {
            coverExtra += insurancePolicyCover.getExtraConditions();
        }
        if (insurancePolicyCover.getCoverLimitAmountTotal() != null) {
            coverExtra += getLineFeedIfNeeded(coverExtra) + DECIMAL_FORMAT.format(insurancePolicyCover.getCoverLimitAmountTotal()) + (isNotNull(insurancePolicyCover.getCurrency()) ? insurancePolicyCover.getCurrency() : '€');
        }
        if (isNotNull(insurancePolicyCover.getAmountCovered())) {
            coverExtra += getLineFeedIfNeeded(coverExtra) + insurancePolicyCover.getAmountCovered() + " " + insurancePolicyCover.getAmountUnit();
        }
        if (insurancePolicyCover.getAmountCostLimitPerUnit() != null) {
            coverExtra += getLineFeedIfNeeded(coverExtra) + DECIMAL_FORMAT.format(insurancePolicyCover.getAmountCostLimitPerUnit()) + (isNotNull(insurancePolicyCover.getCurrency()) ? insurancePolicyCover.getCurrency() : '€');
        }

        return coverExtra;
    }

    /**
     * Puts a newline only between parts, never before the first.
     */
    private String getLineFeedIfNeeded(String currentString) {
        return currentString.length() > 0 ? "\n" : "";
    }

    /**
     * A positive fixed amount wins over a percentage, and zero or negative values count as absent;
     * e.g. amount 0 and percentage 10.0 give "10%".
     */
    private String getCoverDeductible(Cover insurancePolicyCover) {
        if (insurancePolicyCover.getDeductibleAmount() != null && insurancePolicyCover.getDeductibleAmount() > 0) {
            return DECIMAL_FORMAT.format(insurancePolicyCover.getDeductibleAmount()) + (isNotNull(insurancePolicyCover.getCurrency()) ? insurancePolicyCover.getCurrency() : '€');
        } else if (insurancePolicyCover.getDeductiblePercentage() != null && insurancePolicyCover.getDeductiblePercentage() > 0) {
            return DECIMAL_FORMAT.format(insurancePolicyCover.getDeductiblePercentage()) + "%";
        }
        return "";
    }

    /**
     * Only a positive rate is shown, as a percent; e.g. 80.0 gives "80%".
     */
    private String getCoverCoverageRate(Cover insurancePolicyCover) {
        if (insurancePolicyCover.getCoverageRate() != null && insurancePolicyCover.getCoverageRate() > 0) {
            return DECIMAL_FORMAT.format(insurancePolicyCover.getCoverageRate()) + "%";
        }
        return "";
    }
}
