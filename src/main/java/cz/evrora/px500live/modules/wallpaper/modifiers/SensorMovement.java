/*
 * Turns accelerometer readings into slowly eased movement values for a listener. attach stores the
 * listener and registers the sensor, and detach undoes both. For each sensor event, the axes are
 * chosen by screen rotation, and a target changes only when the new reading differs from it by
 * more than 10 units. The current value then moves 1% of the way toward the target, and the result
 * is reported after being divided by 1000.
 */
package cz.evrora.px500live.modules.wallpaper.modifiers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

public class SensorMovement {
    private final DisplayManager displayManager;
    private SensorManager sensorManager;
    private float sensorX;

    private float sensorY;

    private float toSensorX;

    private float toSensorY;

    private int sensorOffscreen;

    private MovementListener callback;

    private Display display;

    private final float DENSITY;

    public SensorMovement(Context context) {
        sensorManager =  (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        DENSITY = metrics.density;
    }

    public void attach(MovementListener callback)
    {
        this.callback = callback;
        // The value 500 is passed as the sampling period, which the platform reads in
        // microseconds.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 500);
    }

    public void detach()
    {
        sensorManager.unregisterListener(sensorListener);
        callback = null;
    }

    private final SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            int index = 0;
            // In landscape rotations index becomes 1. The x value then comes from values[1], and y
            // comes from values[index ^ 1], which is values[0], so the axes swap to match the
            // screen.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            { //Make it work in old devices
                if (display.getRotation() == Surface.ROTATION_270
                    || display.getRotation() == Surface.ROTATION_90)
                {
                    index = 1;
                }
            }

            // Readings are scaled by 15 and truncated, so 2.0 becomes 30. The dead band ignores
            // jitter: with a target of 30, a reading of 38 is ignored, while 41 replaces the
            // target.
            int x = (int) (event.values[index] * 15);
            if (Math.abs(x - toSensorX) > 10)
            {
                toSensorX = x;
            }

            int y = (int) (event.values[index ^ 1] * 15);

            if (Math.abs(y - toSensorY) > 10)
            {
                toSensorY = y;
            }

            sensorAnimationStep();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }
    };

    private void sensorAnimationStep()
    {
        // Each event closes 1% of the gap to the target. Starting from 0 with a target of 30, the
        // value becomes 0.3, then about 0.6.
        sensorX = ((sensorX * 99) + toSensorX) / 100;
        sensorY = ((sensorY * 99) + toSensorY) / 100;


        // The callback is null after detach, so an event that arrives late is not reported.
        if (callback != null)
        {
            // Dividing by 1000 turns a target of 30 into a strength that settles near 0.03.
            callback.onMove(sensorX / 1000f, sensorY / 1000f);
        }
    }

    public interface MovementListener
    {
        void onMove(float xStrength, float yStrength);
    }
}
