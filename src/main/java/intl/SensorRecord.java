/*
 * Built by SensorSampler when a record's time window closes, then handed with the sensor name to
 * the RecordListener.
 */
package intl;

/** One record of a sensor: the time it began and the values recorded since. */
public class SensorRecord {
    public final long startTime;
    public final float[] values;

    public SensorRecord(long startTime, float[] values) {
        this.startTime = startTime;
        this.values = values;
    }
}
