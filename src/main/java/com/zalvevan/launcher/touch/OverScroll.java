/*
 * Turns a raw overscroll distance into a damped offset: the distance as a fraction of interval
 * goes through an ease-out cubic curve, is capped at plus or minus 1, and is scaled to at most 7%
 * of interval.
 */
package com.zalvevan.launcher.touch;

public class OverScroll {
    private static final float OVERSCROLL_DAMP_FACTOR = 0.07f;

    private static float overScrollInfluenceCurve(float progress) {
        float progress2 = progress - 1.0f;
        return (progress2 * progress2 * progress2) + 1.0f;
    }

    public static int dampedScroll(float amount, int interval) {
        // Zero must return early because sign is ratio over its absolute value, which would be
        // NaN.
        if (Float.compare(amount, 0.0f) == 0) {
            return 0;
        }
        float ratio = amount / interval;
        float sign = ratio / Math.abs(ratio);
        float damped = sign * overScrollInfluenceCurve(Math.abs(ratio));
        // Clamp the damped ratio to [-1, 1]
        if (Math.abs(damped) >= 1) {
            damped /= Math.abs(damped);
        }
        // Example: amount 50, interval 100 gives ratio 0.5, curve 0.875 and round(6.125) = 6.
        return Math.round(OVERSCROLL_DAMP_FACTOR * damped * interval);
    }
}
