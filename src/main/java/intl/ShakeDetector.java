/*
 * Fires a shake callback when any axis of an "acceleration" event exceeds its threshold, and
 * records samples only while armed. arm() sets the flag and calls start(); disarm() only clears
 * the flag.
 */
package intl;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.SystemClock;

public class ShakeDetector extends SensorSampler {

    public interface ShakeListener {
        void onShake();
    }

    private ShakeListener listener;

    public ShakeDetector(Context context, int sensorType, String sensorName, long arrayResetDuration){
        super(context, sensorType, sensorName, arrayResetDuration);
        // Overrides the inherited buffer size after the superclass constructor has run.
        bufferSize = 2048;
    }

    boolean armed = false;

    public void disarm(){
        armed = false;
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void arm(){
        armed = true;
        start();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Three axis values are read below, so shorter events are ignored.
        if (sensorEvent.values.length < 3) return;

        float[] thresholds = ShakeThresholds.getThresholds();
        // Without thresholds, neither shake detection nor recording happens.
        if (thresholds == null) return;

        if ("acceleration".equals(sensorName)) {
            if (listener != null && (Math.abs(sensorEvent.values[0]) > thresholds[0] || Math.abs(sensorEvent.values[1]) > thresholds[1] || Math.abs(sensorEvent.values[2]) > thresholds[2]))
                listener.onShake();
        }

        // Shake callbacks above fire even when disarmed.
        if (!armed) return;

        // convert the event's elapsed-realtime timestamp to wall-clock milliseconds
        final long now = System.currentTimeMillis() + (sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1_000_000L;
        if (!shouldRecord(now)) return;
        // Each recorded sample is four values: milliseconds since startTime, then the three axes.
        addValue((float)(now - startTime));
        addValue(sensorEvent.values[0]);
        addValue(sensorEvent.values[1]);
        addValue(sensorEvent.values[2]);
    }

}
