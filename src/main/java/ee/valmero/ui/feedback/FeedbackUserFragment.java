/*
 * Collects feedback about the other user, with a layout that depends on the signed-in user's role.
 * A service provider can flag the other user and add a comment, while any other user gives one to
 * five stars and, below five, a comment. Each tap changes a state field and calls bindComponents,
 * which hides every optional view and then shows only those the role and state call for. For
 * non-providers the other user's service is loaded so the owner's name and picture appear and so
 * submit knows whether to lead on to the session question. Submitting posts a RateSession and
 * tells the host activity which screen comes next.
 */
package ee.valmero.ui.feedback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ee.valmero.R;
import ee.valmero.model.BusinessService;
import ee.valmero.model.User;
import ee.valmero.model.enums.BusinessUserType;
import ee.valmero.model.rate.RateSession;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FeedbackUserFragment extends AbstractBaseFragment {
    public static final String TAG = "FeedbackUserFragment";
    /**
     * Number of stars chosen, from 0 to 5. 0 means none yet, and it decides which of submit and
     * close is shown.
     */
    private int rating;
    private boolean isPatientFlagged;
    /**
     * True when the signed-in user's business type is SERVICE_PROVIDER. It selects the flag layout
     * instead of the star layout.
     */
    private boolean isDoctor = false;
    /**
     * Set from the loaded service. It decides whether a successful rating leads on to the session
     * question.
     */
    private boolean isMentalService;
    private Long oppositeUserId = null;
    private BusinessService businessService;
    private String oppositeUserFirstName;
    private String oppositeUserLastName;
    private DisposableObserver<?> subscription;
    private DisposableObserver<?> ratingSubscription;


    public FeedbackUserFragment() {
    }

    public static FeedbackUserFragment newInstance() {
        return new FeedbackUserFragment();
    }

    @Override
    public void onDestroy() {
        // Pending requests are disposed so their callbacks do not rebind views or navigate after
        // the fragment is gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (ratingSubscription != null && !ratingSubscription.isDisposed()) {
            ratingSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getLong returns 0 when the key is absent from a present bundle; the id is null only when
        // there is no bundle at all.
        oppositeUserId = args != null ? args.getLong(FeedbackActivity.EXTRA_OPPOSITE_USER_ID) : null;
        oppositeUserFirstName = args != null ? args.getString(FeedbackActivity.EXTRA_OPPOSITE_USER_FIRST_NAME) : null;
        oppositeUserLastName = args != null ? args.getString(FeedbackActivity.EXTRA_OPPOSITE_USER_LAST_NAME) : null;
        isDoctor = BusinessUserType.SERVICE_PROVIDER.equals(getUserSession().getUser().getBusinessUserType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_feedback, container, false);
        bindComponents(view);
        // The first bind uses what the arguments give, and the fetch binds again once the service
        // details arrive.
        fetchServiceDetails(view);
        return view;
    }

    private void bindComponents(final View view) {
        // Every bind pass starts from all optional views hidden, so a rebind after a tap never
        // leaves a view from the earlier state visible.
        hideComponents(view);

        TextView userTypeTitleTextView = view.findViewById(R.id.userTypeSubTitle);
        TextView yourFeedbackTitleTextView = view.findViewById(R.id.yourFeedbackTitle);
        userTypeTitleTextView.setVisibility(isDoctor ? View.VISIBLE : View.GONE);
        yourFeedbackTitleTextView.setVisibility(isDoctor ? View.GONE : View.VISIBLE);

        bindUserDetails(view);
        bindRatingComponent(view);
        bindFlagButtons(view);
        bindCommentInput(view);
        bindButtons(view);
    }

    private void bindUserDetails(View view) {
        ImageView userPicture = view.findViewById(R.id.userPicture);
        TextView userNameTitle = view.findViewById(R.id.userNameTitle);

        userNameTitle.setText(String.format("%s %s", oppositeUserFirstName, oppositeUserLastName));
        // For a non-provider, the service owner's name and picture replace the argument names once
        // the service has loaded. Before that, and always for a provider, the argument names stay.
        if (!isDoctor && businessService != null && businessService.getUser() != null) {
            userNameTitle.setText(String.format("%s %s", businessService.getUser().getFirstname(), businessService.getUser().getLastname()));
            BusinessUtil.renderProfilePicture(getPicasso(), businessService.getUser(), userPicture);
        } else {
            userNameTitle.setText(String.format("%s %s", oppositeUserFirstName, oppositeUserLastName));
        }
    }

    private void bindRatingComponent(View view) {
        LinearLayout ratingContainer = view.findViewById(R.id.ratingContainer);

        ImageView star1 = view.findViewById(R.id.star1);
        ImageView star2 = view.findViewById(R.id.star2);
        ImageView star3 = view.findViewById(R.id.star3);
        ImageView star4 = view.findViewById(R.id.star4);
        ImageView star5 = view.findViewById(R.id.star5);

        ratingContainer.setVisibility(!isDoctor ? View.VISIBLE : View.GONE);
        // Each star is lit when the rating reaches its position. With rating 3, stars 1 to 3 are
        // lit and stars 4 and 5 show the disabled icon.
        star1.setImageDrawable(getDrawable(rating >= 1 ? R.drawable.ic_star : R.drawable.ic_star_disabled));
        star2.setImageDrawable(getDrawable(rating >= 2 ? R.drawable.ic_star : R.drawable.ic_star_disabled));
        star3.setImageDrawable(getDrawable(rating >= 3 ? R.drawable.ic_star : R.drawable.ic_star_disabled));
        star4.setImageDrawable(getDrawable(rating >= 4 ? R.drawable.ic_star : R.drawable.ic_star_disabled));
        star5.setImageDrawable(getDrawable(rating >= 5 ? R.drawable.ic_star : R.drawable.ic_star_disabled));

        // The listeners pass the root view rather than the tapped star, so setRating can rebind
        // the whole layout.
        star1.setOnClickListener(view1 -> setRating(view, 1));
        star2.setOnClickListener(view1 -> setRating(view, 2));
        star3.setOnClickListener(view1 -> setRating(view, 3));
        star4.setOnClickListener(view1 -> setRating(view, 4));
        star5.setOnClickListener(view1 -> setRating(view, 5));
    }

    private void bindFlagButtons(View view) {
        ImageView userPicture = view.findViewById(R.id.userPicture);
        TextView flagPatientTitle = view.findViewById(R.id.flagPatientTitle);
        ImageView userFlaggedIcon = view.findViewById(R.id.userFlaggedIcon);
        RelativeLayout flagContainer = view.findViewById(R.id.flagContainer);

        // The flag controls are shown only to a provider. Once the user is flagged, the prompt and
        // container hide and the icon switches to the alternate flag drawable.
        if (isDoctor) {
            userFlaggedIcon.setVisibility(View.VISIBLE);
            flagPatientTitle.setVisibility(isPatientFlagged ? View.GONE : View.VISIBLE);
            flagContainer.setVisibility(isPatientFlagged ? View.GONE : View.VISIBLE);
            userFlaggedIcon.setImageDrawable(getDrawable(isPatientFlagged ? R.drawable.ic_flag_alt : R.drawable.ic_flag));

            // Tapping the picture, the icon or the container toggles the same flag.
            userPicture.setOnClickListener(view1 -> setPatientFlagged(view, !isPatientFlagged));
            userFlaggedIcon.setOnClickListener(view1 -> setPatientFlagged(view, !isPatientFlagged));
            flagContainer.setOnClickListener(view1 -> setPatientFlagged(view, !isPatientFlagged));
        }
    }

    private Drawable getDrawable(int id) {
        return AppCompatResources.getDrawable(requireContext(), id);
    }

    private void bindCommentInput(View view) {
        TextView commentBlockDoctorTitle = view.findViewById(R.id.commentBlockDoctorTitle);
        TextView commentBlockPatientTitle = view.findViewById(R.id.commentBlockPatientTitle);
        TextInputLayout problemDescriptionContainer = view.findViewById(R.id.problemDescriptionContainer);

        // Non-providers see commentBlockDoctorTitle and providers see commentBlockPatientTitle,
        // each only while the comment box is shown.
        commentBlockDoctorTitle.setVisibility(!isDoctor && isCommentInputShown() ? View.VISIBLE : View.GONE);
        commentBlockPatientTitle.setVisibility(isDoctor && isCommentInputShown() ? View.VISIBLE : View.GONE);
        problemDescriptionContainer.setVisibility(isCommentInputShown() ? View.VISIBLE : View.GONE);
    }

    private void bindButtons(View view) {
        TextView submitButton = view.findViewById(R.id.submitButton);
        TextView closeButton = view.findViewById(R.id.closeButton);

        submitButton.setVisibility(isSubmitButtonVisible() ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(isCloseButtonVisible() ? View.VISIBLE : View.GONE);

        submitButton.setOnClickListener(view1 -> submitData(view));
        closeButton.setOnClickListener(view1 -> ((FeedbackActivity) requireActivity()).openChat());
    }

    private void submitData(View view) {
        // A tap is ignored while a request is still pending.
        if (ratingSubscription != null && !ratingSubscription.isDisposed()) {
            return;
        }
        TextInputEditText commentEditText = view.findViewById(R.id.commentEditText);
        RateSession rateSession = new RateSession();
        // A provider never sees the stars, so a provider's request carries rating 0 along with the
        // comment.
        rateSession.setUser(new User(oppositeUserId));
        rateSession.setRating(rating);
        rateSession.setComment(commentEditText.getText() != null ? commentEditText.getText().toString() : null);

        ratingSubscription = getUserController().rate(rateSession).subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> responseBodyResponse) {
                // Only a successful rating by a non-provider for a psychology or coaching service
                // leads to the session question. Every other case goes to the success screen, an
                // unsuccessful response included.
                if (responseBodyResponse.isSuccessful() && !isDoctor && isMentalService) {
                    navigateToUserSessionFeedbackScreen();
                } else {
                    navigateToSuccessScreen();
                }
            }
        });
    }

    private void hideComponents(View view) {
        ImageView userFlaggedIcon = view.findViewById(R.id.userFlaggedIcon);
        TextView userTypeTitleTextView = view.findViewById(R.id.userTypeSubTitle);
        TextView yourFeedbackTitleTextView = view.findViewById(R.id.yourFeedbackTitle);
        LinearLayout ratingContainer = view.findViewById(R.id.ratingContainer);
        TextView flagPatientTitle = view.findViewById(R.id.flagPatientTitle);
        RelativeLayout flagContainer = view.findViewById(R.id.flagContainer);
        TextView commentBlockDoctorTitle = view.findViewById(R.id.commentBlockDoctorTitle);
        TextView commentBlockPatientTitle = view.findViewById(R.id.commentBlockPatientTitle);
        TextInputLayout problemDescriptionContainer = view.findViewById(R.id.problemDescriptionContainer);
        TextView submitButton = view.findViewById(R.id.submitButton);
        TextView closeButton = view.findViewById(R.id.closeButton);

        userFlaggedIcon.setVisibility(View.GONE);
        userTypeTitleTextView.setVisibility(View.GONE);
        yourFeedbackTitleTextView.setVisibility(View.GONE);
        ratingContainer.setVisibility(View.GONE);
        flagPatientTitle.setVisibility(View.GONE);
        flagContainer.setVisibility(View.GONE);
        commentBlockDoctorTitle.setVisibility(View.GONE);
        commentBlockPatientTitle.setVisibility(View.GONE);
        problemDescriptionContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    private void setRating(View view, int value) {
        this.rating = value;
        bindComponents(view);
    }

    private void setPatientFlagged(View view, boolean isPatientFlagged) {
        this.isPatientFlagged = isPatientFlagged;
        bindComponents(view);
    }

    private boolean isCommentInputShown() {
        // For a non-provider the comment box shows for ratings 1 to 4, so five stars hides it
        // again. For a provider it shows only once the user is flagged.
        return isDoctor ? isPatientFlagged : rating > 0 && rating < 5;
    }

    private boolean isSubmitButtonVisible() {
        // Submit and close are never shown together. A non-provider sees only close at rating 0
        // and only submit from 1 up. An unflagged provider sees close, and a flagged one sees
        // submit.
        return isDoctor ? isPatientFlagged : rating > 0;
    }

    private boolean isCloseButtonVisible() {
        return isDoctor ? !isPatientFlagged : rating == 0;
    }

    private void fetchServiceDetails(View view) {
        // Providers skip the fetch, so businessService stays null and isMentalService stays false
        // for them.
        if (isDoctor) {
            return;
        }
        subscription = getBusinessServiceController().getDetailedByUserId(oppositeUserId).subscribeWith(new DisposeOnCompleteObserver<BusinessService>() {
            @Override
            public void onNext(BusinessService response) {
                businessService = response;
                // The subcategory must match one of the two strings exactly, case included.
                isMentalService = "PSYCHOLOGY".equals(businessService.getSubcategory()) || "COACHING".equals(businessService.getSubcategory());
                // Binding again keeps the current rating and flag and switches the name and
                // picture to the service owner.
                bindComponents(view);
            }
        });
    }

    /**
     * Both helpers cast the host to FeedbackActivity, so this fragment works only inside that
     * activity.
     */
    private void navigateToSuccessScreen() {
        ((FeedbackActivity) requireActivity()).navigateToSuccessScreen();
    }

    private void navigateToUserSessionFeedbackScreen() {
        ((FeedbackActivity) requireActivity()).navigateToUserSessionFeedbackScreen();
    }
}
