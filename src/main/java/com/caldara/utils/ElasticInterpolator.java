/*
 * A damped cosine used as an animation curve: the output swings around 1 and the swings shrink
 * until it settles there.
 */
package com.caldara.utils;

import android.view.animation.Interpolator;

/**
 * A damped elastic bounce that settles at 1.
 */
public class ElasticInterpolator implements Interpolator {
    private final double amplitude, frequency;

    public ElasticInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives -(1·1)+1 = 0; as time grows, e^(-time/amplitude) shrinks, so the
        // cosine swing dies away and the result tends to 1.
        return (float) (-Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
