/*
 * Shows a booking request form for one business service, prefilled with the signed-in user's
 * e-mail and phone, and sends the request through the booking controller. The service arrives as
 * JSON in the arguments written by newInstance, is parsed in onCreate and read in onCreateView, so
 * the fragment must be created with those arguments or the header lines fail on a null service.
 * The send listener builds a BookingRequest, subscribes to the controller call and keeps that
 * subscription in a field that onDestroy disposes. On success it shows a toast and navigates to
 * the services screen; on failure it shows a toast and re-enables the button.
 */
package ee.valmero.ui.booking;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.BookingRequest;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessService;
import ee.valmero.model.User;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class BookingRequestTimeFragment extends AbstractBaseFragment {

    public static final String ARG_BUSINESS_SERVICE_AS_JSON = "businessService";

    /**
     * Parsed from the arguments in onCreate; stays null when no arguments were set.
     */
    private BusinessService service;

    /**
     * Holds the latest send request so onDestroy can dispose it if the fragment goes away before
     * the request finishes; each send overwrites the previous one.
     */
    private DisposableObserver<?> subscription;

    public BookingRequestTimeFragment() {}

    public static BookingRequestTimeFragment newInstance(BusinessService service) {
        BookingRequestTimeFragment f = new BookingRequestTimeFragment();
        Bundle args = new Bundle();
        // The service is serialized to a JSON string so it fits in the Bundle; onCreate turns it
        // back into a BusinessService.
        args.putString(ARG_BUSINESS_SERVICE_AS_JSON, JsonUtils.getJson(service));
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            service = JsonUtils.getObject(getArguments().getString(ARG_BUSINESS_SERVICE_AS_JSON), BusinessService.class);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing here stops the success and error callbacks from touching views or navigation
        // after the fragment is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_request_time, container, false);

        ImageView userImage = view.findViewById(R.id.userImage);
        TextView userName = view.findViewById(R.id.userName);
        TextView serviceCategory = view.findViewById(R.id.serviceDetails);

        // service and service.getUser() must both be non-null here, or the view cannot be built.
        renderProfilePicture(service.getUser(), userImage);
        userName.setText(service.getUser().getName());
        serviceCategory.setText(getString(R.string.comma_separated,
                getBusinessFieldTranslated(service.getFurtherSubcategory()), service.getParentServiceTitle()));

        // E-mail
        String email = getUserSession().getUser().getEmail();
        final TextInputEditText emailEditText = view.findViewById(R.id.emailEditText);
        emailEditText.setText(email);

        // Phone
        String phone = getUserSession().getUser().getPhone();
        final TextInputEditText phoneEditText = view.findViewById(R.id.phoneEditText);
        phoneEditText.setText(phone);

        bindBackButton(view);

        // Comment input
        final TextInputEditText comment = view.findViewById(R.id.commentEditText);

        // Send button
        final TextView send = view.findViewById(R.id.sendButton);
        send.setOnClickListener(v -> {
            // The button is disabled first so repeat taps don't send duplicate requests; it is
            // re-enabled only on the validation and error paths, since success navigates away.
            if (!disableCustomButton(send)) return;

            // Check input
            String phoneValue = phoneEditText.getText().toString();
            String emailValue = emailEditText.getText().toString();
            String comm = comment.getText().toString();
            // Phone and e-mail are checked after trimming, while the comment is only checked for
            // emptiness, so a comment made of spaces passes.
            if (phoneValue.trim().isEmpty() || emailValue.trim().isEmpty()
                    || comm.isEmpty()) {
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
                enableCustomButton(send);
                return;
            }

            BookingRequest request = new BookingRequest();
            request.setEmail(emailValue);
            request.setPhone(phoneValue);
            request.setComment(comm);
            // Only the service id is copied into a fresh BusinessService, so the request carries
            // the reference to the service and none of its other data.
            BusinessService businessService = new BusinessService();
            businessService.setId(service.getId());
            request.setBusinessService(businessService);
            request.setFirstname(getUserSession().getUser().getFirstname());
            request.setLastname(getUserSession().getUser().getLastname());

            subscription = getBookingController().requestTimeScheduleSlot(request)
                    .subscribeWith(new DisposeOnCompleteObserver<BookingRequest>() {
                        @Override
                        public void onNext(BookingRequest msg) {
                            // Show a toast informing the user
                            Toast.makeText(getActivity(), R.string.booking_request_time_success, Toast.LENGTH_SHORT).show();
                            // Navigate to the fragment as a top-level destination
                            NavOptions navOptions = new NavOptions.Builder()
                                    .setPopUpTo(R.id.servicesFragment, true) // Pop up to and including the servicesFragment
                                    .build();
                            // popUpTo with inclusive true removes servicesFragment and everything
                            // above it before navigating, so the new servicesFragment becomes the
                            // top of the stack and back does not return to this form.
                            Navigation.findNavController(view).navigate(R.id.action_bookingRequestTimeFragment_to_servicesFragment, null, navOptions);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base observer's error handling runs first; the button is then
                            // re-enabled so the user can retry.
                            super.onError(e);
                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                            enableCustomButton(send);
                        }
                    });
        });

        return view;
    }

    /**
     * Picks an image source in order: the profile picture's medium thumbnail when it has more
     * thumbnails, else its generated thumbnail URL, else its original file; failing those, the
     * user's own file URL as a medium thumbnail or original; and the placeholder drawable when
     * neither has a file URL.
     */
    private void renderProfilePicture(User user, ImageView userImage) {
        Picasso picasso = getPicasso();

        // Profile photo
        if (user.getProfilePicture() != null && user.getProfilePicture().getFileUrl() != null) {
            // Has photo
            if (user.getProfilePicture().getMoreThumbnails() != null && user.getProfilePicture().getMoreThumbnails()) {
                // Has more than one thumbnail
                picasso.load(Uri.parse(getMediumThumbnail(user.getProfilePicture().getFileUrl())))
                        .into(userImage);
            } else if (user.getProfilePicture().getThumbnailUrl() != null) {
                // Has automatically generated thumbnail
                picasso.load(Uri.parse(user.getProfilePicture().getThumbnailUrl()))
                        .into(userImage);
            } else {
                // Using the original sized photo :/
                picasso.load(Uri.parse(user.getProfilePicture().getFileUrl()))
                        .into(userImage);
            }
        } else if (user.getFileUrl() != null) {
            // Fallback to the user's own file URL
            if (user.getMoreThumbnails() != null && user.getMoreThumbnails()) {
                // Has more than one thumbnail
                picasso.load(Uri.parse(getMediumThumbnail(user.getFileUrl())))
                        .into(userImage);
            } else {
                // Using the original sized photo :/
                picasso.load(Uri.parse(user.getFileUrl()))
                        .into(userImage);
            }
        } else {
            picasso.load(R.drawable.profile_placeholder)
                    .into(userImage);
        }
    }

    /**
     * Appends a size suffix to the full URL, keeping the original extension: "photo.png" becomes
     * "photo.png.320x320.jpg".
     */
    private static String getMediumThumbnail(String baseFileUrl) {
        return baseFileUrl + ".320x320.jpg";
    }

    private String getBusinessFieldTranslated(String furtherSubcategory) {
        String deviceLang = getUserSession().getUser().getDeviceLanguage();
        // Categories are read from the cache for the user's device language, so the label comes
        // from that language's list.
        List<BusinessField> businessFields = getBusinessServiceController().getCachedCategories(deviceLang);
        if (businessFields != null && !businessFields.isEmpty()) {
            // The first field whose furtherSubcategory matches wins; later duplicates are ignored.
            for (BusinessField field : businessFields) {
                // A null furtherSubcategory matches nothing. "-" is returned when the categories are
                // not cached or nothing matches.
                if (furtherSubcategory != null && furtherSubcategory.equals(field.getFurtherSubcategory())) {
                    return field.getTranslation();
                }
            }
        }
        return "-";
    }

}
