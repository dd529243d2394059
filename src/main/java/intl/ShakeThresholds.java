/*
 * Returns the shared per-axis limit array itself, so writes to it reach every caller.
 */
package intl;

public class ShakeThresholds {
    // x, y and z in m/s²: above gravity (9.81) alone, so that a phone at rest is no shake.
    private static final float[] THRESHOLDS = {15f, 15f, 15f};

    public static float[] getThresholds() {
        return THRESHOLDS;
    }
}
