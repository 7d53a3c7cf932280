/*
 * Asks whether the session helped, using Yes and No image buttons, after a successful rating of a
 * psychology or coaching service. It reads only the other user's id from its arguments and loads
 * that user's service to show the owner's name and picture. A tap posts a rating that carries only
 * the user and the yes-or-no answer. A successful post moves the host activity to the success
 * screen; otherwise the question stays on screen.
 */
package ee.valmero.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.valmero.R;
import ee.valmero.model.BusinessService;
import ee.valmero.model.User;
import ee.valmero.model.rate.RateSession;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FeedbackUserSessionFragment extends AbstractBaseFragment {
    public static final String TAG = "FeedbackUserSessionFragment";
    /**
     * Null only when there is no argument bundle. If the key is missing from a present bundle,
     * getLong returns 0.
     */
    private Long oppositeUserId = null;
    private BusinessService businessService;
    private DisposableObserver<?> subscription;
    private DisposableObserver<?> ratingSubscription;

    public FeedbackUserSessionFragment() {
    }

    public static FeedbackUserSessionFragment newInstance() {
        return new FeedbackUserSessionFragment();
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
        oppositeUserId = args != null ? args.getLong(FeedbackActivity.EXTRA_OPPOSITE_USER_ID) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_session_feedback, container, false);
        // The first bind happens before the service is known, so the name and picture stay as the
        // layout defines them until the fetch binds again.
        bindComponents(view);
        fetchServiceDetails(view);
        return view;
    }

    private void bindComponents(final View view) {
        bindUserDetails(view);
        bindButtons(view);
    }

    private void bindUserDetails(View view) {
        ImageView userPicture = view.findViewById(R.id.userPicture);
        TextView userNameTitle = view.findViewById(R.id.userNameTitle);

        // Until the service and its user are loaded, this step changes nothing.
        if (businessService != null && businessService.getUser() != null) {
            userNameTitle.setText(String.format("%s %s", businessService.getUser().getFirstname(), businessService.getUser().getLastname()));
            BusinessUtil.renderProfilePicture(getPicasso(), businessService.getUser(), userPicture);
        }
    }

    private void bindButtons(View view) {
        ImageView buttonYes = view.findViewById(R.id.buttonYes);
        ImageView buttonNo = view.findViewById(R.id.buttonNo);

        // Yes and No send at once with no confirmation, and a tap is ignored while a request is
        // still pending.
        buttonYes.setOnClickListener(view1 -> submitData(true));
        // Both buttons go through the same submit method and differ only in the answer sent.
        buttonNo.setOnClickListener(view1 -> submitData(false));
    }

    private void submitData(boolean isSessionHelped) {
        if (ratingSubscription != null && !ratingSubscription.isDisposed()) {
            return;
        }
        RateSession rateSession = new RateSession();
        rateSession.setUser(new User(oppositeUserId));
        // No star rating or comment is set on this request, only the user and the answer.
        rateSession.setCuringSessionHelped(isSessionHelped);

        ratingSubscription = getUserController().rate(rateSession).subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> responseBodyResponse) {
                // A response that is not successful does not navigate, so the question stays on
                // screen.
                if (responseBodyResponse.isSuccessful()) {
                    navigateToSuccessScreen();
                }
            }
        });
    }

    private void fetchServiceDetails(View view) {
        // Unlike the first feedback fragment, this one fetches the service for every role.
        subscription = getBusinessServiceController().getDetailedByUserId(oppositeUserId).subscribeWith(new DisposeOnCompleteObserver<BusinessService>() {
            @Override
            public void onNext(BusinessService response) {
                businessService = response;
                bindComponents(view);
            }
        });
    }

    /**
     * Casts the host to FeedbackActivity, so this fragment works only inside that activity.
     */
    private void navigateToSuccessScreen() {
        ((FeedbackActivity) requireActivity()).navigateToSuccessScreen();
    }
}
