/*
 * Base class for the app's fragments. It gives them the shared controllers, session, image loader,
 * event bus and locale held on the application object, and keeps activity-level chrome in step
 * with the fragment. On each resume it shows or hides the activity's bottom navigation and step
 * progress bar according to isBottomNavigationVisible and isStepProgressBarVisible, which are
 * overridable and false by default. Date and time formatters are built on each call from the
 * stored locale string, falling back to en_GB. Error text goes into a message bar that is part of
 * the activity layout, not the fragment's own view.
 */
package ee.valmero.ui;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.controller.AuthController;
import ee.valmero.controller.BookingController;
import ee.valmero.controller.BookingInstantRequestController;
import ee.valmero.controller.BusinessServiceController;
import ee.valmero.controller.ConciergeServiceController;
import ee.valmero.controller.DigitalResourceController;
import ee.valmero.controller.GenericController;
import ee.valmero.controller.InsuranceController;
import ee.valmero.controller.LanguageController;
import ee.valmero.controller.QuestionnaireController;
import ee.valmero.controller.SignalingController;
import ee.valmero.controller.SymptomCheckerController;
import ee.valmero.controller.TagController;
import ee.valmero.controller.TherapyController;
import ee.valmero.controller.UserController;
import ee.valmero.model.UserSession;
import ee.valmero.model.enums.BusinessUserType;
import ee.valmero.ui.components.stepprogressbar.StateProgressBar;
import ee.valmero.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AbstractBaseFragment extends Fragment {

	/**
	 * While false, showFullScreen and exitFullScreen return without touching the window.
	 */
	private boolean fullScreenToggleEnabled = false;
	/**
	 * One flag covers the whole fragment, not each button: disableCustomButton acts only while it
	 * is true, and enableCustomButton sets it back to true.
	 */
	private boolean customButtonEnabled = true;

	/**
	 * Each controller getter reads a field of the application object, so it throws
	 * NullPointerException whenever getApplication returns null, as it does before the fragment is
	 * attached.
	 */
	SignalingController getSignalingController() { return getApplication().signalingController; }

	AuthController getAuthController() { return getApplication().authController; }

	public GenericController getGenericController() { return getApplication().genericController; }

	public BookingController getBookingController() { return getApplication().bookingController; }

	public ConciergeServiceController getConciergeServiceController() {
		return getApplication().conciergeServiceController;
	}

	public SymptomCheckerController getSymptomCheckerController() {
		return getApplication().symptomCheckerController;
	}

	public DigitalResourceController getDigitalResourceController() {
		return getApplication().digitalResourceController;
	}

	public InsuranceController getInsuranceController() {
		return getApplication().insuranceController;
	}

	public LanguageController getLanguageController() { return getApplication().languageController; }

	public BusinessServiceController getBusinessServiceController() { return getApplication().businessServiceController; }

	public BookingInstantRequestController getBookingInstantRequestController() {	return getApplication().bookingInstantRequestController;	}

	protected UserController getUserController() { return getApplication().userController; }

	protected TagController getTagController() { return getApplication().tagController; }

	public TherapyController getTherapyController() { return getApplication().therapyController; }

	public QuestionnaireController getQuestionnaireController() { return getApplication().questionnaireController; }


	/**
	 * Unlike the controller getters, this returns null instead of throwing when no application can
	 * be reached.
	 */
	public UserSession getUserSession() {
		ApplicationEntryPoint applicationEntryPoint = getApplication();
		if (applicationEntryPoint != null) {
			return applicationEntryPoint.getUserSession();
		} else {
			return null;
		}
	}

	/**
	 * Prefers the hosting activity's application and falls back to the context's application
	 * context; both casts assume the Application class is ApplicationEntryPoint. Returns null when
	 * the fragment has neither an activity nor a context.
	 */
	public ApplicationEntryPoint getApplication() {
		return hasActivityApplication() ? (ApplicationEntryPoint) getActivity().getApplication() : (ApplicationEntryPoint) getContextApplication();
	}

	public boolean isOnline() {
		// requireContext throws IllegalStateException when the fragment is not attached.
		ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so a null result counts as
		// offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	private Context getContextApplication() {
		return getContext() != null ? getContext().getApplicationContext() : null;
	}

	private boolean hasActivityApplication() {
		return getActivity() != null && getActivity().getApplication() != null;
	}

	public Picasso getPicasso() {
		return getApplication().picasso;
	}

	@Override
	public void onResume() {
		// The step bar, title bar and bottom navigation belong to the activity and are shared by
		// every fragment, so each fragment re-applies its own visibility on every resume rather
		// than once at creation.
		super.onResume();
		renderBottomNavigation();
		renderStepProgressBar();
	}

	public void renderStepProgressBar() {
		StateProgressBar stateProgressBar = requireActivity().findViewById(R.id.state_progress_bar);

		if(stateProgressBar != null)
			stateProgressBar.setVisibility(isStepProgressBarVisible() ? View.VISIBLE : View.GONE);

		// The title bar follows the same flag as the step bar, so a fragment shows both or
		// neither. findViewById returns null when the activity layout lacks a view, which is why
		// each lookup is checked.
		RelativeLayout titleLayout = requireActivity().findViewById(R.id.title_bar);
		if(titleLayout != null) {
			titleLayout.setVisibility(isStepProgressBarVisible() ? View.VISIBLE : View.GONE);
		}
	}

	public Bus getEventBus() {
		return getApplication().getEventBus();
	}

	protected void registerEventBus() {
		// Otto delivers events to this fragment's @Subscribe methods only after register, and
		// stops after unregisterEventBus.
		getEventBus().register(this);
	}

	protected void unregisterEventBus() {
		if(getEventBus() != null) {
			getEventBus().unregister(this);
		}
	}

	/**
	 * Subclasses override this to return true on screens that show the step progress bar and the
	 * title bar.
	 */
	public boolean isStepProgressBarVisible() {
		return false;
	}

	private void renderBottomNavigation() {
		if(isBottomNavigationVisible()) {
			BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);

			// A service provider gets the instant-request tab in place of the services tab; any
			// other user, or no session at all, gets the services tab.
			boolean isServiceProvider = isUserBusinessServiceProvider(getUserSession());
			bottomNavigationView.getMenu().findItem(R.id.bookingInstantRequestListFragment).setVisible(isServiceProvider);
			bottomNavigationView.getMenu().findItem(R.id.servicesFragment).setVisible(!isServiceProvider);

			requireActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
		} else {
			View bottomNavigation = requireActivity().findViewById(R.id.bottom_navigation);

			if(bottomNavigation != null)
				bottomNavigation.setVisibility(View.GONE);
		}
	}

	/**
	 * The default of false hides the bottom navigation; subclasses override it to show the bar.
	 */
	protected boolean isBottomNavigationVisible() {
		return false;
	}

	protected View bindBackButton(final View view) {
		View backButton = view.findViewById(R.id.backButton);
		// Back pops the navigation back stack instead of navigating forward, so the previous
		// screen is restored. The button is returned so callers can adjust it further.
		backButton.setOnClickListener(k -> Navigation.findNavController(view).popBackStack());

		return backButton;
	}

	boolean isUserBusinessServiceProvider(UserSession userSession) {
		// getBusinessUser is null-checked before it is used as a condition, because unboxing a
		// null Boolean throws. The result is true only for a business user whose type is
		// SERVICE_PROVIDER.
		return userSession != null && userSession.getUser().getBusinessUser() != null && userSession.getUser().getBusinessUser() && userSession.getUser().getBusinessUserType() == BusinessUserType.SERVICE_PROVIDER;
	}

	protected void hideSoftKeyboard() {
		// The keyboard is closed through the window token of the fragment's root view; with no
		// view there is no window, so nothing is done.
		View view = getView();
		if(view != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	String getLocale() {
		return getApplication().appLocale.get();
	}

	private void setLocale(String locale) {
		getApplication().appLocale.set(locale);
	}

	public String getRegion() {
		return getApplication().appRegion.get();
	}

	void setRegion(String region) {
		getApplication().appRegion.set(region);
	}

	void updateLocale(final Context baseContext, final String locale) {
		// The locale is stored first and resources are updated from baseContext before the titles
		// below are set, so those titles resolve in the new language.
		setLocale(locale);
		AppUtil.updateResources(baseContext, locale);

		// Menu titles are resolved when they are set, so each one is set again from its string
		// resource. Items missing from the menu are skipped.
		BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
		if(bottomNavigationView != null) {
			Menu bottomNavigationMenu = bottomNavigationView.getMenu();

			MenuItem instantRequestsItem = bottomNavigationMenu.findItem(R.id.bookingInstantRequestListFragment);
			if(instantRequestsItem != null)
				instantRequestsItem.setTitle(R.string.bottom_nav_requests);

			MenuItem servicesItem = bottomNavigationMenu.findItem(R.id.servicesFragment);
			if(servicesItem != null)
				servicesItem.setTitle(R.string.bottom_nav_services);

			MenuItem bookingListItem = bottomNavigationMenu.findItem(R.id.bookingListFragment);
			if(bookingListItem != null)
				bookingListItem.setTitle(R.string.bottom_nav_bookings);

			MenuItem chatHistoryItem = bottomNavigationMenu.findItem(R.id.chatHistoryFragment);
			if(chatHistoryItem != null)
				chatHistoryItem.setTitle(R.string.bottom_nav_chats);

			MenuItem profileItem = bottomNavigationMenu.findItem(R.id.profileEditFragment);
			if(profileItem != null)
				profileItem.setTitle(R.string.bottom_nav_profile);
		}
	}

	public boolean isViewInViewPort(final View scrollView, final View view) {
		if(scrollView != null) {
			Rect scrollBounds = new Rect();
			scrollView.getHitRect(scrollBounds);
			// The result comes from getLocalVisibleRect, which is true when some part of view is
			// not clipped. A null scrollView gives false.
			return view.getLocalVisibleRect(scrollBounds);
		}

		return false;
	}

	/**
	 * Every formatter maps the stored locale string, such as "de_DE", to a language tag such as
	 * "de-DE"; unknown values and en_GB give en-GB. A new SimpleDateFormat is built on each call,
	 * so callers never share an instance, which matters because SimpleDateFormat is not
	 * thread-safe.
	 */
	public SimpleDateFormat getTimeFormatter() {
		String appLocale = getLocaleSafe();
		Locale locale;
		switch (appLocale) {
			case "et_EE":
				locale = Locale.forLanguageTag("et-EE");
				break;
			case "ru_RU":
				locale = Locale.forLanguageTag("ru-RU");
				break;
			case "sv_SE":
				locale = Locale.forLanguageTag("sv-SE");
				break;
			case "fi_FI":
				locale = Locale.forLanguageTag("fi-FI");
				break;
			case "de_DE":
				locale = Locale.forLanguageTag("de-DE");
				break;
			case "en_GB":
			default:
				locale = Locale.forLanguageTag("en-GB");
				break;
		}
		// Gives 24-hour hours and minutes, such as 14:05, in every locale; only month names would
		// differ by locale, and this pattern has none.
		return new SimpleDateFormat("HH:mm", locale);
	}

	public SimpleDateFormat getDateOnlyFormatter() {
		String appLocale = getLocaleSafe();
		Locale locale;
		switch (appLocale) {
			case "et_EE":
				locale = Locale.forLanguageTag("et-EE");
				break;
			case "ru_RU":
				locale = Locale.forLanguageTag("ru-RU");
				break;
			case "sv_SE":
				locale = Locale.forLanguageTag("sv-SE");
				break;
			case "fi_FI":
				locale = Locale.forLanguageTag("fi-FI");
				break;
			case "de_DE":
				locale = Locale.forLanguageTag("de-DE");
				break;
			case "en_GB":
			default:
				locale = Locale.forLanguageTag("en-GB");
				break;
		}
		// The pattern is two-digit day and month plus a four-digit year, joined by dots, for every
		// locale.
		return new SimpleDateFormat("dd.MM.yyyy", locale);
	}

	public SimpleDateFormat getDateFormatter() {
		String appLocale = getLocaleSafe();
		Locale locale;
		String dateFormat;
		// Non-English locales put the day before the abbreviated month, as in "dd. MMM, HH:mm".
		// The default branch puts the month first, as in "MMM dd, HH:mm". The month abbreviation
		// is taken from the chosen locale.
		switch (appLocale) {
			case "et_EE":
				dateFormat = "dd. MMM, HH:mm";
				locale = Locale.forLanguageTag("et-EE");
				break;
			case "ru_RU":
				dateFormat = "dd. MMM, HH:mm";
				locale = Locale.forLanguageTag("ru-RU");
				break;
			case "sv_SE":
				dateFormat = "dd. MMM, HH:mm";
				locale = Locale.forLanguageTag("sv-SE");
				break;
			case "fi_FI":
				dateFormat = "dd. MMM, HH:mm";
				locale = Locale.forLanguageTag("fi-FI");
				break;
			case "de_DE":
				dateFormat = "dd. MMM, HH:mm";
				locale = Locale.forLanguageTag("de-DE");
				break;
			case "en_GB":
			default:
				dateFormat = "MMM dd, HH:mm";
				locale = Locale.forLanguageTag("en-GB");
				break;
		}
		return new SimpleDateFormat(dateFormat, locale);
	}

	public SimpleDateFormat getFullDateFormatter() {
		String appLocale = getLocaleSafe();
		Locale locale;
		switch (appLocale) {
			case "et_EE":
				locale = Locale.forLanguageTag("et-EE");
				break;
			case "ru_RU":
				locale = Locale.forLanguageTag("ru-RU");
				break;
			case "sv_SE":
				locale = Locale.forLanguageTag("sv-SE");
				break;
			case "fi_FI":
				locale = Locale.forLanguageTag("fi-FI");
				break;
			case "de_DE":
				locale = Locale.forLanguageTag("de-DE");
				break;
			case "en_GB":
			default:
				locale = Locale.forLanguageTag("en-GB");
				break;
		}
		// The date-and-time pattern is the same for all locales; the locale choice only matters to
		// parsing and symbols.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", locale);
	}

	public SimpleDateFormat getBirthdayFormatter() {
		String appLocale = getLocaleSafe();
		Locale locale;
		switch (appLocale) {
			case "et_EE":
				locale = Locale.forLanguageTag("et-EE");
				break;
			case "ru_RU":
				locale = Locale.forLanguageTag("ru-RU");
				break;
			case "sv_SE":
				locale = Locale.forLanguageTag("sv-SE");
				break;
			case "fi_FI":
				locale = Locale.forLanguageTag("fi-FI");
				break;
			case "de_DE":
				locale = Locale.forLanguageTag("de-DE");
				break;
			case "en_GB":
			default:
				locale = Locale.forLanguageTag("en-GB");
				break;
		}
		// Uses the same pattern as getDateOnlyFormatter.
		return new SimpleDateFormat("dd.MM.yyyy", locale);
	}

	/**
	 * Any exception from getLocale, such as the NullPointerException thrown when getApplication
	 * returns null, falls back to "en_GB".
	 */
	public String getLocaleSafe() {
		try {
			return getLocale();
		} catch (Exception e) {
			return "en_GB";
		}
	}

	protected void clearErrorMessages() {
		// The bar is looked up in the activity layout; requireActivity throws
		// IllegalStateException when the fragment is not attached.
		TextView messageBar = getMessageBar();
		messageBar.setText("");
		messageBar.setVisibility(View.GONE);
	}

	public void displayError(final int textViewId, final int messageId) {
		// This overload writes the string resource messageId into whichever activity TextView
		// textViewId names. The one-argument form always targets the booking process message bar.
		TextView messageBar = requireActivity().findViewById(textViewId);
		messageBar.setText(messageId);
		messageBar.setVisibility(View.VISIBLE);
	}

	public void displayError(final int messageId) {
		TextView messageBar = getMessageBar();
		messageBar.setText(messageId);
		messageBar.setVisibility(View.VISIBLE);
	}

	private TextView getMessageBar() {
		return requireActivity().findViewById(R.id.booking_process_message_bar);
	}

	protected void showFullScreen() {
		if (!fullScreenToggleEnabled) return;
		if (getActivity() != null && getActivity().getWindow() != null) {
			// FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, under the system
			// bars; exitFullScreen clears the same flag.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	protected void exitFullScreen() {
		if (!fullScreenToggleEnabled) return;
		if (getActivity() != null && getActivity().getWindow() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public boolean enableCustomButton(View button) {
		// Enabling always applies whatever the flag's state, sets the accent background and
		// returns true.
		customButtonEnabled = true;
		button.setEnabled(true);
		button.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
		return true;
	}

	public boolean disableCustomButton(View button) {
		// Returns false and leaves button untouched while the flag is already false, even if this
		// particular button was never disabled. For example, after one button is disabled,
		// disabling a second returns false until enableCustomButton runs.
		if (!customButtonEnabled) return false;
		customButtonEnabled = false;
		button.setEnabled(false);
		button.setBackgroundColor(getResources().getColor(R.color.grey));
		return true;
	}
}
