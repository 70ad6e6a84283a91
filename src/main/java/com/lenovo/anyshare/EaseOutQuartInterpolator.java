/*
 * Maps progress t to (t - 1)^5 + 1: t = 0 gives 0, t = 0.5 gives 0.96875, and t = 1 gives 1.
 */
package com.lenovo.anyshare;

import android.view.animation.Interpolator;

public final class EaseOutQuartInterpolator implements Interpolator {
    public EaseOutQuartInterpolator() {
    }

    @Override
    public float getInterpolation(float t) {
        float t2 = t - 1.0F;
        return t2 * (t2 * t2 * t2 * t2) + 1.0F;
    }
}
