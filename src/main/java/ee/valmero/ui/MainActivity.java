/*
 * Hosts the main screens behind a bottom navigation bar and reacts to signals from the rest of the
 * app. onCreate stores any requested start fragment, styles the system bars, registers three
 * broadcast receivers and links the bottom bar to the NavController. Between onResume and onPause
 * the activity is subscribed to the event bus, where booking and chat events either badge the
 * matching tab or dismiss that tab's notification when the user is already on it. The receivers
 * toggle a no-connection banner, forward a test log to the server and open the app settings.
 * onDestroy disposes the pending subscriptions and unregisters each receiver.
 */
package ee.valmero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elbefen.avtest.AvTestLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.services.UploadService;
import ee.valmero.ui.callclient.CallSupportedActivity;
import ee.valmero.ui.components.stepprogressbar.StateProgressBar;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;
import ee.valmero.utils.NotificationUtil;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

public class MainActivity extends CallSupportedActivity {

    private static final String TAG = "MainActivity";
    /**
     * Found only after the receivers are registered, so onNetworkChange must handle it being null.
     */
    protected View noConnectionView;
    private NetworkListener networkListener;
    private AvTestLogListener avTestLogListener;
    private OpenAppSettingsListener openAppSettingsListener;
    /**
     * Holds only the most recent delayed bus event; a new event replaces the reference.
     */
    private DisposableObserver<?> delaySubscription;
    private DisposableObserver<?> avTestLogSendingSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the views are set up, so the requested fragment is stored on the application
        // before any screen reads it.
        checkExtras();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Light status and navigation bar flags give dark system icons on light bar backgrounds.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        registerNetworkListener();
        registerAvTestLogListener();
        registerOpenAppSettingsListener();
        setupBottomNavigation();

        noConnectionView = findViewById(R.id.no_connection_view);

        StateProgressBar stateProgressBar = (StateProgressBar) findViewById(R.id.state_progress_bar);
        stateProgressBar.setStateDescriptionTypeface("fonts/fontawesome-webfont.ttf");
        stateProgressBar.setStateNumberTypeface("fonts/fontawesome-webfont.ttf");
    }

    /**
     * Otto calls this for each UserActionEvent posted while the activity is registered; the event
     * is handled 3000 ms later on the main thread, and types other than the two booking ones are
     * ignored.
     */
    @Subscribe
    public void consumeBusEvents(UserActionEvent event) {
        delaySubscription = Observable.just(event)
                .delay(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposeOnCompleteObserver<UserActionEvent>() {
                    @Override
                    public void onNext(UserActionEvent event) {
                        // Badges the booking tab only when the user is elsewhere; if the booking
                        // list is already shown, its notification is dismissed instead.
                        if (event.getActionEventType() == UserActionEvent.UserActionEventType.NEW_BOOKING) {
                            NavController navController = Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment);
                            if (navController.getCurrentDestination().getId() != R.id.bookingListFragment) {
                                BottomNavigationView navView = findViewById(R.id.bottom_navigation);
                                UiUtil.showBadge(MainActivity.this, navView, R.id.bookingListFragment);
                            } else {
                                NotificationUtil.dismissNotification(MainActivity.this, NotificationUtil.BOOKING_NOTIFICATION_ID);
                            }
                        } else if (event.getActionEventType() == UserActionEvent.UserActionEventType.NEW_BOOKING_INSTANT_REQUEST) {
                            NavController navController = Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment);
                            if (navController.getCurrentDestination().getId() != R.id.bookingInstantRequestListFragment) {
                                BottomNavigationView navView = findViewById(R.id.bottom_navigation);
                                UiUtil.showBadge(MainActivity.this, navView, R.id.bookingInstantRequestListFragment);
                            } else {
                                NotificationUtil.dismissNotification(MainActivity.this, NotificationUtil.BOOKING_INSTANT_REQUEST_NOTIFICATION_ID);
                            }
                        }
                    }
                });
    }

    public static void startActivityWithChatHistory(final Context context){
        final Intent intent = new Intent(context, MainActivity.class);
        // The "fragmentId" extra is read by checkExtras; NEW_TASK lets a non-activity context
        // start this activity, and SINGLE_TOP reuses an instance already on top.
        intent.putExtra("fragmentId", "ChatHistoryFragment");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startActivityWithChatDetailedView(final Context context){
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fragmentId", "ChatDetailedViewFragment");
        // CLEAR_TOP removes activities above an existing instance of this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Unlike booking events this is handled at once; both chat screens count as already viewing
     * chat, so only there is the chat notification dismissed.
     */
    @Subscribe
    public void consumeChatBusEvents(MessageActionEvent event) {

        if (event.getActionEventType() == MessageActionEvent.MessageActionEventType.NEW_MESSAGE_PUSH) {
            NavController navController = Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment);
            if (!(navController.getCurrentDestination().getId() == R.id.chatDetailedViewFragment
                     || navController.getCurrentDestination().getId() == R.id.chatHistoryFragment)) {
                BottomNavigationView navView = findViewById(R.id.bottom_navigation);
                UiUtil.showBadge(MainActivity.this, navView, R.id.chatHistoryFragment);
            } else {
                NotificationUtil.dismissNotification(MainActivity.this, NotificationUtil.CHAT_REQUEST_NOTIFICATION_ID);
            }
        }
    }




    private void checkExtras() {
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing bundle or key leaves the application's stored fragment unchanged.
            final String openFragment = extras.getString("fragmentId");
            if (openFragment != null) {
                ((ApplicationEntryPoint) getApplication()).setOpenFragment(openFragment);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bus eventBus = ((ApplicationEntryPoint) getApplication()).getEventBus();

        if (eventBus != null) {
            // Registering here and unregistering in onPause means bus events posted while the
            // activity is paused do not reach it.
            eventBus.register(this);
        }

        // The state is still STARTED during onResume (RESUMED only once it returns), so checking
        // for STARTED starts the upload service on every resume.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Log.d(TAG, "Starting upload service");
            UploadService.startUploadService(getContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Bus eventBus = ((ApplicationEntryPoint) getApplication()).getEventBus();

        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    private void setupBottomNavigation() {
        BottomNavigationView navView = findViewById(R.id.bottom_navigation);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Sets the default item handling, which the listener below then replaces.
        NavigationUI.setupWithNavController(navView, navController);

        navView.setOnNavigationItemSelectedListener(menuItem -> {
            // Badge removal and notification clearing run before the reselect check, so even
            // reselecting the current tab clears them.
            UiUtil.removeBadge(navView, menuItem.getItemId());
            clearNotificationsOnNavItemSelect(menuItem);
            // Reselecting the current tab does nothing, except while on insuranceFragment, where
            // it navigates again; e.g. on the booking list, tapping its tab returns false.
            if (navController.getCurrentDestination().getId() != R.id.insuranceFragment
                    && navView.getSelectedItemId() == menuItem.getItemId()) {
                return false;
            } else {
                return NavigationUI.onNavDestinationSelected(menuItem, navController);
            }
        });
    }

    private void clearNotificationsOnNavItemSelect(MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == R.id.bookingListFragment) {
            NotificationUtil.dismissNotification(this, NotificationUtil.BOOKING_NOTIFICATION_ID);
        } else if (itemId == R.id.bookingInstantRequestListFragment) {
            NotificationUtil.dismissNotification(this, NotificationUtil.BOOKING_INSTANT_REQUEST_NOTIFICATION_ID);
        } else if (itemId == R.id.chatHistoryFragment) {
            NotificationUtil.dismissNotification(this, NotificationUtil.CHAT_REQUEST_NOTIFICATION_ID);
        }
    }

    @Override
    protected void onDestroy() {
        if (delaySubscription != null && !delaySubscription.isDisposed()) {
            delaySubscription.dispose();
        }
        if (avTestLogSendingSubscription != null && !avTestLogSendingSubscription.isDisposed()) {
            avTestLogSendingSubscription.dispose();
        }

        unregisterNetworkListener();
        unregisterAvTestLogListener();
        unregisterOpenAppSettingsListener();
        super.onDestroy();
    }

    /**
     * true hides the banner, false shows it.
     */
    protected void onNetworkChange(final boolean isNetworkUp) {
        Log.d(TAG, String.format("Toggle no network header visible: %s", !isNetworkUp));
        if (noConnectionView != null) {
            noConnectionView.setVisibility(isNetworkUp ? View.GONE : View.VISIBLE);
        }
    }

    private void registerNetworkListener() {
        networkListener = new NetworkListener();

        // From API 33 a non-exported flag is passed; older versions register without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkListener, networkListener.getReceivingIntent(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkListener, networkListener.getReceivingIntent());
        }
    }

    private void unregisterNetworkListener() {
        // Guards against onDestroy running without the matching register call.
        if (networkListener != null) {
            unregisterReceiver(networkListener);
        }
    }

    @Override
    public User getSessionUser() {
        // Returns null when there is no session.
        final UserSession userSession =  ((ApplicationEntryPoint) getApplication()).getUserSession();
        return userSession != null ? userSession.getUser() : null;
    }

    public class NetworkListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to false, so a broadcast without the extra counts as network up.
            final boolean isNetworkDown = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            Log.d(TAG, String.format("isNetworkDown - %s; intent=%s", isNetworkDown, intent));
            onNetworkChange(!isNetworkDown);
        }

        public IntentFilter getReceivingIntent() {
            return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    }

    private void registerOpenAppSettingsListener() {
        openAppSettingsListener = new OpenAppSettingsListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(openAppSettingsListener, openAppSettingsListener.getReceivingIntent(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // ContextCompat supplies the non-exported flag on versions below API 33.
            ContextCompat.registerReceiver(this, openAppSettingsListener, openAppSettingsListener.getReceivingIntent(), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterOpenAppSettingsListener() {
        if (openAppSettingsListener != null) {
            unregisterReceiver(openAppSettingsListener);
        }
    }

    private void registerAvTestLogListener() {
        avTestLogListener = new AvTestLogListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(avTestLogListener, avTestLogListener.getReceivingIntent(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, avTestLogListener, avTestLogListener.getReceivingIntent(), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterAvTestLogListener() {
        if (avTestLogListener != null) {
            unregisterReceiver(avTestLogListener);
        }
    }

    public class AvTestLogListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Parsing and the call setup sit in the try, so bad JSON is only logged; failures
                // of the send itself arrive in onError.
                final AvTestLog avTestLog = JsonUtils.getObject(intent.getStringExtra("log"), AvTestLog.class);
                avTestLogSendingSubscription = ((ApplicationEntryPoint) getApplication())
                        .getUserController()
                        .sendAvTestLog(avTestLog)
                        .subscribeWith(new DisposeOnCompleteObserver<AvTestLog>() {
                            @Override
                            public void onNext(AvTestLog ignored) {
                                Log.d(TAG, "AV test log sent!");
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, "Failed sending AV test log", e);
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, "Failed send AV test log. Ignoring it.", e);
            }
        }

        public IntentFilter getReceivingIntent() {
            // Only broadcasts with this action reach the receiver.
            return new IntentFilter("CallClient.AvTestLog");
        }
    }

    public class OpenAppSettingsListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Uses the application context rather than the receiver's context.
                AppUtil.openAppSettings(getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "Failed opening app settings. Ignoring it.", e);
            }
        }

        public IntentFilter getReceivingIntent() {
            return new IntentFilter("CallClient.OpenAppSettings");
        }
    }
}
