/*
 * Base for sensor listeners that gather readings into fixed-size records, each covering
 * arrayResetDuration milliseconds. A subclass sets bufferSize before start(), because start()
 * registers the listener and allocates the first buffer from it. On each event the subclass calls
 * shouldRecord with a time and, only if that returns true, addValue for each float it keeps.
 * shouldRecord also closes a window once it has run long enough, passing a trimmed copy to the
 * listener and opening the next one. When the buffer fills, further values are refused until the
 * window closes.
 */
package intl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import java.util.Arrays;

public abstract class SensorSampler implements SensorEventListener {

    private final SensorManager sensorManager;
    private final int sensorType;
    protected final String sensorName;
    private final long arrayResetDuration;
    // How many floats one record holds; the buffer is made in start(), after subclasses set it.
    protected int bufferSize;
    protected long startTime;
    private float[] buffer;
    private int size;
    private RecordListener recordListener;

    public SensorSampler(Context context, int sensorType, String sensorName, long arrayResetDuration) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorType = sensorType;
        this.sensorName = sensorName;
        this.arrayResetDuration = arrayResetDuration;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME);
        // The first window starts on the wall clock, so the times later passed to shouldRecord
        // must use the same milliseconds.
        newRecord(System.currentTimeMillis());
    }

    private void newRecord(long time) {
        startTime = time;
        buffer = new float[bufferSize];
        size = 0;
    }

    // Once arrayResetDuration has passed, the record so far is handed on and a new one begins at now.
    protected boolean shouldRecord(long now) {
        if (now - startTime >= arrayResetDuration) {
            if (recordListener != null) {
                // copyOf keeps only the filled slots: 8 values in a 12-slot buffer give an 8-long
                // array. With no listener, the record is dropped but the window still restarts.
                recordListener.onRecord(new SensorRecord(startTime, Arrays.copyOf(buffer, size)), sensorName);
            }
            newRecord(now);
        }
        // addValue has no bounds check of its own, so it must only follow a true result here.
        return size < buffer.length;
    }

    protected void addValue(float value) {
        buffer[size++] = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
