/*
 * start registers this listener once at game rate. Each reading's total acceleration is compared
 * with THRESHOLD. firstShakeTime remembers the first strong reading, so that a second one within
 * WINDOW_NANOS fires onShake.
 */
package app.auth;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and reports a shake: two readings above 13 m/s² (gravity is about
 * 9.8) within half a second.
 */
public final class ShakeDetector implements SensorEventListener {
    private static final double THRESHOLD = 13;
    private static final long WINDOW_NANOS = 500000000L;

    public interface Listener {
        void onShake();
    }

    private final Listener listener;
    SensorManager sensorManager;
    Sensor accelerometer;
    private long firstShakeTime;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /** Returns false when the device has no accelerometer. */
    public final boolean start(SensorManager manager) {
        // Already started: there is nothing more to register.
        if (accelerometer != null) {
            return true;
        }
        accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager = manager;
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        return accelerometer != null;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // A device at rest reads about 9.8 m/s², which stays below the threshold.
        if (Math.sqrt(x * x + y * y + z * z) <= THRESHOLD) {
            return;
        }
        // This is either the first strong reading or one too late to pair, so it opens a new
        // window. E.g. strong readings at 1.00 s and 1.30 s are 0.3e9 ns apart and fire; at 1.00 s
        // and 1.60 s the second reading opens a new window.
        if (firstShakeTime == 0 || event.timestamp - firstShakeTime > WINDOW_NANOS) {
            firstShakeTime = event.timestamp;
            return;
        }
        // Resetting means a third strong reading starts a fresh pair instead of firing again.
        firstShakeTime = 0;
        listener.onShake();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
