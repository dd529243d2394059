/*
 * Drives ShakeDetector with fake accelerometer events through Robolectric's shadow SensorManager,
 * counting shake callbacks and handed-on records. setUp adds a shadow sensor before building and
 * arming the detector. Each test then feeds events stamped relative to elapsed realtime.
 */
package intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    /**
     * Window length in milliseconds, passed as the detector's arrayResetDuration.
     */
    private static final long RESET_MS = 10_000;

    private final List<SensorRecord> records = new ArrayList<>();
    private int shakes;
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensorManager;
    private ShakeDetector detector;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = shadowOf(context.getSystemService(SensorManager.class));
        // Added before the detector is built, so its default-sensor lookup for this type can find
        // it.
        sensorManager.addSensor(sensor);
        detector = new ShakeDetector(context, Sensor.TYPE_ACCELEROMETER, "acceleration", RESET_MS);
        detector.setListener(() -> shakes++);
        detector.setRecordListener((record, tag) -> {
            assertEquals("acceleration", tag);
            records.add(record);
        });
        detector.arm();
    }

    // Sends an event stamped msLater after now on the elapsed-realtime clock.
    private void send(long msLater, float... values) {
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos() + msLater * 1_000_000L).build());
    }

    @Test
    public void shakeOverThresholdFiresListenerButRestOrShortEventDoesNot() {
        send(0, 0f, 0f, 9.81f);
        // Two values only: the test expects no shake from an event without all three axes, even
        // above the 15 limit.
        send(0, 20f, 20f);
        assertEquals(0, shakes);
        // The test expects -20 to count, so the limit is checked against the value's size, not its
        // sign.
        send(0, 0f, -20f, 9.81f);
        assertEquals(1, shakes);
    }

    @Test
    public void recordIsHandedOnOnceResetDurationPassed() {
        send(0, 1f, 2f, 3f);
        send(100, 4f, 5f, 6f);
        assertTrue(records.isEmpty());
        // Arriving more than a full window later, this event closes the window holding the first
        // two events.
        send(RESET_MS + 1, 7f, 8f, 9f);

        assertEquals(1, records.size());
        float[] values = records.get(0).values;
        // Two events fill eight slots, four each: a time, then x, y, z. Slots 0 and 4 hold times
        // about 100 ms apart, and slots 3 and 7 hold the z values 3 and 6.
        assertEquals(8, values.length);
        assertEquals(100f, values[4] - values[0], 5f);
        assertEquals(3f, values[3], 0f);
        assertEquals(6f, values[7], 0f);
    }

    @Test
    public void disarmedDetectorStillFiresButRecordsNothing() {
        // A disarmed detector still counts shakes, but even after a full window passes it hands on
        // no record.
        detector.disarm();
        send(0, 20f, 0f, 0f);
        send(RESET_MS + 1, 20f, 0f, 0f);

        assertEquals(2, shakes);
        assertTrue(records.isEmpty());
    }
}
