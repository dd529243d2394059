/*
 * Callback that receives a sensor record together with a string tag.
 */
package intl;

public interface RecordListener {
    void onRecord(SensorRecord record,  String tag);
}
