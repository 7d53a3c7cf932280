/*
 * Dims the activity's screen while the proximity sensor reports something near, and can hold a
 * platform proximity wake lock that turns the screen off. Sensor events change brightness only on
 * a near/far transition, tracked by isUserNear. enableProximitySensor reaches the wake lock level
 * and its support check through reflection, and acquires nothing when either is unavailable.
 * disableProximitySensor releases and forgets the lock.
 */
package ee.valmero.call;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProximitySensorManager implements SensorEventListener {

    private static final String TAG = ProximitySensorManager.class.getSimpleName();

    private Activity activity;
    // Proximity sensor wake lock
    private PowerManager.WakeLock proximityWakeLock = null;
    private boolean isUserNear = false;

    public ProximitySensorManager(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Readings under 5 count as near and 5 or more as far. The flag makes each side act only
        // on a change, so readings 0, 0, 8 dim once and then restore once.
        if ((sensorEvent.values[0] < 5) && !isUserNear) {

            isUserNear = true;
            setScreenBrightness(0f); // isn't 100% on every device

        } else if ((sensorEvent.values[0] >= 5) && isUserNear) {

            isUserNear = false;
            setScreenBrightness(-1f); // set to the default screen brightness
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Empty by intention
    }

    /**
     * Simulates turning of the screen.
     *
     * @param screenBrightnessValue 0 dims the screen; a negative value restores the default brightness
     */
    private void setScreenBrightness(float screenBrightnessValue) {
        final Window window = activity.getWindow();

        final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();

        // Keep-screen-on is set on every change and never cleared here.
        windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        windowLayoutParams.screenBrightness = screenBrightnessValue;
        window.setAttributes(windowLayoutParams);
    }

    public void enableProximitySensor() {

        Log.d(TAG, "enableProximitySensor");

        // Prevent multiple wakelocks
        if(proximityWakeLock != null && proximityWakeLock.isHeld()) {
            return;
        }

        // A lock that was released or timed out is replaced by a new one.
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        int wakeLockFlags;
        try
        {
            // Reads the wake lock level from a static field by name. A missing field or a failed
            // support check falls into the catch and leaves no lock.
            Field proximityScreenOffWakeLockField = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            wakeLockFlags = (Integer)proximityScreenOffWakeLockField.get(null);

            /*Lets inspect do we have native support for the locker*/
            boolean supported = powerManager != null
                    && (Boolean) powerManager.getClass().getDeclaredMethod("isWakeLockLevelSupported", int.class)
                            .invoke(powerManager, wakeLockFlags);

            if (supported)
            {
                Log.d(TAG, "We can use native screen locker!!");

                proximityWakeLock = powerManager.newWakeLock(wakeLockFlags, TAG);
                // The lock is not reference-counted, so one release frees it however often it was
                // acquired. The ten-minute timeout frees it even if disable is never called.
                proximityWakeLock.setReferenceCounted(false);
                proximityWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Couldn't get power manager supported wake lock flags");
        }
    }

    public void disableProximitySensor() {

        Log.d(TAG, "disableProximitySensor");

        if(proximityWakeLock != null) {

            try
            {
                /*Lets try the release is not too agressive method*/
                Method releaseMethod = proximityWakeLock.getClass().getDeclaredMethod("release", int.class);

                // Tries release with an int argument first, and falls back to the plain release if
                // that method can't be found or invoked.
                releaseMethod.invoke(proximityWakeLock, 1);
            }
            catch (Exception e)
            {
                Log.d(TAG, "disableProximitySensor(): couldn't use hidden release method with parameter");

                proximityWakeLock.release();
            }

            // Cleared either way, so a later enable creates a fresh lock.
            proximityWakeLock = null;
        }

    }
}
