package ee.valmero.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();

    /**
     * Permission request codes, as CallHandler.onRequestPermissionsResult reads them: 3 asks for
     * call permissions before making a call, 4 before enabling the call service.
     */
    public static final int REQUEST_CODE_MAKE_CALL = 3;
    public static final int REQUEST_CODE_ENABLE_CALL = 4;
    public static final int REQUEST_CODE_CAMERA = 5;
    public static final int REQUEST_CODE_POST = 6;

    private static final String[] CALL_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * A screen that can ask for runtime permissions; implemented by activities, whose own
     * requestPermissions(String[], int) fulfils the second method. Results arrive in the
     * activity's onRequestPermissionsResult.
     */
    public interface PermissionsRequester {
        Context getContext();

        void requestPermissions(String[] permissions, int requestCode);
    }

    public static boolean checkIfPermissionsGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when there is at least one result and every result is a grant; an empty array (a
     * cancelled request) gives false.
     */
    public static boolean arePermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when camera, microphone and phone state permissions are all held. Otherwise the
     * missing ones are requested (code 3 when makeCall, else 4) and false is returned.
     */
    public static boolean checkOrRequestCallPermissions(PermissionsRequester requester, boolean makeCall) {
        return checkOrRequestPermissions(requester, CALL_PERMISSIONS,
                makeCall ? REQUEST_CODE_MAKE_CALL : REQUEST_CODE_ENABLE_CALL);
    }

    public static boolean checkOrRequestCameraPermissions(PermissionsRequester requester) {
        return checkOrRequestPermissions(requester, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    /**
     * Permissions needed to pick media for a post: reading images and videos.
     */
    public static boolean checkOrRequestPostPermissions(PermissionsRequester requester) {
        return checkOrRequestPermissions(requester, getMediaPermissions(), REQUEST_CODE_POST);
    }

    private static boolean checkOrRequestPermissions(PermissionsRequester requester, String[] permissions, int requestCode) {
        Context context = requester.getContext();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requester.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    private static String[] getMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return checkIfPermissionsGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isMicrophonePermissionGranted(Context context) {
        return checkIfPermissionsGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * From Android 13 the runtime permission decides; before that, whether the user has switched
     * notifications off for the app.
     */
    public static boolean isNotificationPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkIfPermissionsGranted(context, Manifest.permission.POST_NOTIFICATIONS);
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isMediaPermissionGranted(Context context) {
        return checkIfPermissionsGranted(context, getMediaPermissions());
    }

    /**
     * Opens this app's page in the system settings. Works from any context, as the intent is
     * started in a new task.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The installed versionName, e.g. "3.12.1", or an empty string when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName != null ? packageInfo.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed reading app version", e);
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "3.9" is lower than "3.10"; missing
     * parts count as 0 and non-digits are ignored. A null or empty minimum is never higher.
     */
    public static boolean isAppVersionLowerThan(Context context, String version) {
        if (version == null || version.trim().isEmpty()) {
            return false;
        }
        String[] current = getAppVersionName(context).split("\\.");
        String[] other = version.trim().split("\\.");
        int parts = Math.max(current.length, other.length);
        for (int i = 0; i < parts; i++) {
            long currentPart = i < current.length ? parseVersionPart(current[i]) : 0;
            long otherPart = i < other.length ? parseVersionPart(other[i]) : 0;
            if (currentPart != otherPart) {
                return currentPart < otherPart;
            }
        }
        return false;
    }

    private static long parseVersionPart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Applies an app locale such as "et_EE" or "en_GB" to the default locale and to the context's
     * resources, so strings loaded afterwards come in that language.
     */
    @SuppressWarnings("deprecation")
    public static void updateResources(Context context, String locale) {
        if (context == null || locale == null || locale.isEmpty()) {
            return;
        }
        Locale newLocale = Locale.forLanguageTag(locale.replace('_', '-'));
        Locale.setDefault(newLocale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(newLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Removes the extra from the intent and sets the intent back on the activity, so the extra is
     * not handled again when the activity resumes.
     */
    public static void removeExtraFromActivityIntent(String extraName, Intent intent, Activity activity) {
        if (intent == null) {
            return;
        }
        intent.removeExtra(extraName);
        if (activity != null) {
            activity.setIntent(intent);
        }
    }
}
