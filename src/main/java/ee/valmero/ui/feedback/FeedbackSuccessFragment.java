/*
 * Inflates the thank-you layout and wires its close button to end the feedback flow with RESULT_OK
 * and move on to the chat through the hosting FeedbackActivity.
 */
package ee.valmero.ui.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.valmero.R;
import ee.valmero.ui.AbstractBaseFragment;

/**
 * Last screen of the feedback flow: thanks the user; closing it leaves for the chat, as the
 * activity's own close button does.
 */
public class FeedbackSuccessFragment extends AbstractBaseFragment {

    public static FeedbackSuccessFragment newInstance() {
        return new FeedbackSuccessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_success, container, false);
        view.findViewById(R.id.closeButton).setOnClickListener(v -> {
            // Works only inside FeedbackActivity: the cast throws in any other host.
            FeedbackActivity activity = (FeedbackActivity) requireActivity();
            // The result is set before openChat so that it is already in place whatever openChat
            // does with the activity.
            activity.setResult(Activity.RESULT_OK);
            activity.openChat();
        });
        return view;
    }
}
