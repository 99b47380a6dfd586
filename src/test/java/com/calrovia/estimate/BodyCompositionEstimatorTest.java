/*
 * Checks BodyCompositionEstimator through its BodyEstimatorBase type. Fixed inputs go through the
 * BMI, factor, body-water, bone-mass and muscle-rate formulas, and each result is compared with
 * the value worked by hand in the comment above it. A second test checks that a sex code of 2
 * gives a protein estimate of zero.
 */
package com.calrovia.estimate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BodyCompositionEstimatorTest {
    private final BodyEstimatorBase estimator = new BodyCompositionEstimator();

    @Test
    public void figuresForKnownInput() {
        // 70 / 1.75 / 1.75
        assertEquals(22.857142857, estimator.computeBmi(70, 1.75), 1e-6);
        // (500 - 400) * 0.3, and the 3.0 floor below 410
        assertEquals(30.0, estimator.getFactor(500), 1e-9);
        // 405 is below 410, so the floor of 3.0 applies instead of (405 - 400) * 0.3 = 1.5.
        assertEquals(3.0, estimator.getFactor(405), 1e-9);
        // 175 * -1.162 - 70 * 0.00813 + 30 * 0.07594 + 87.51
        assertEquals(-114.1309, estimator.estimateBodyWater(0, 70, 30, 175, false), 1e-9);
        // 160 * -0.685 - 60 * 0.00283 - 40 * 0.274 + 59.225
        assertEquals(-61.5048, estimator.estimateBoneMass(1, 60, 40, 160, true), 1e-9);
        // (60 * 3.908E-4 + 1.506) * 160 + 25 * 0.1 - 12.834
        assertEquals(234.37768, estimator.estimateMuscleRate(1, 60, 25, 160, false), 1e-9);
    }

    @Test
    public void unknownSexGivesZero() {
        assertEquals(0.0, estimator.estimateProtein(2, 70, 30, 175, false), 0.0);
    }
}
