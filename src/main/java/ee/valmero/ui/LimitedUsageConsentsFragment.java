/*
 * Shows two consent checkboxes. The accept button navigates to registration only when both are
 * checked; otherwise it flags each unchecked box with an error.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.navigation.Navigation;

import ee.valmero.R;

/**
 * Limited usage consents screen fragment.
 */
public class LimitedUsageConsentsFragment extends AbstractBaseFragment
{
    /**
     * @return A new instance of fragment LimitedUsageConsentsFragment.
     */
    public static LimitedUsageConsentsFragment newInstance()
    {
        return new LimitedUsageConsentsFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_limited_usage_consents,
                                           container, false);

        final CheckBox generalConsentCheckBox = view.findViewById(R.id.generalConsentCheckBox);
        final CheckBox employeeConsentCheckBox = view.findViewById(R.id.employeeConsentCheckBox);
        final View acceptButton = view.findViewById(R.id.acceptButton);

        acceptButton.setOnClickListener(registerButtonView ->
        {
            // The click is ignored when disableCustomButton returns false. Both branches below
            // re-enable the button before finishing.
            if (!disableCustomButton(acceptButton))
            {
                return;
            }

            if (generalConsentCheckBox.isChecked() && employeeConsentCheckBox.isChecked())
            {
                enableCustomButton(acceptButton);
                Navigation.findNavController(view)
                      .navigate(R.id.action_limitedUsageConsentsFragment_to_registerFragment);
            }
            else
            {
                enableCustomButton(acceptButton);
                // A non-null value sets an error on an unchecked box, and null clears an error
                // left by an earlier attempt on a box that is now checked.
                generalConsentCheckBox.setError(generalConsentCheckBox.isChecked() ? null : "");
                employeeConsentCheckBox.setError(employeeConsentCheckBox.isChecked() ? null : "");
            }

        });

        return view;
    }
}
