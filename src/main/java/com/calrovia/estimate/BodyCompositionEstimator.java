/*
 * Computes BMI, an impedance factor and four body estimates as closed-form arithmetic with no
 * shared state, so calls may come in any order. Each of the four estimate methods switches on sex,
 * accepting only 0 or 1. It then picks one of two coefficient sets by the boolean flag and adds a
 * constant to weighted height, weight and age terms. Any other sex value returns 0.0.
 */
package com.calrovia.estimate;

public final class BodyCompositionEstimator extends BodyEstimatorBase {
    @Override // com.calrovia.estimate.BodyEstimatorBase
    public final double computeBmi(double weightInKg, double heightInMetres) {
        // Dividing by height twice gives weight over height squared. For example, 70 and 1.75 give
        // 70 / 1.75 = 40, then 40 / 1.75 ≈ 22.86. A height of zero yields infinity, or NaN when
        // weight is also zero, rather than an exception.
        return weightInKg / heightInMetres / heightInMetres;
    }

    @Override // com.calrovia.estimate.BodyEstimatorBase
    public final double getFactor(int impedanceValue) {
        // Values of 410 and above scale by 0.3 per unit over 400, so 420 gives 6.0. Lower values
        // return 3.0, which equals the formula's value at 410, so the result is continuous and
        // never below 3.0.
        if (impedanceValue >= 410) {
            return (impedanceValue - 400) * 0.3d;
        }
        return 3.0d;
    }

    @Override // com.calrovia.estimate.BodyEstimatorBase
    public final double estimateBodyWater(int sex, double weight, int age, double height, boolean isVGFlag) {
        // The default branch's 0.0 cannot be told apart from a computed zero.
        switch (sex) {
            case 0:
                if (isVGFlag) {
                    return height * -1.191d - weight * 0.00768d + age * 0.08148d + 91.305d;
                }
                return height * -1.162d - weight * 0.00813d + age * 0.07594d + 87.51d;
            case 1:
                if (isVGFlag) {
                    return height * -1.132d - weight * 0.0052d + age * 0.07152d + 80.286d;
                }
                return height * -1.148d - weight * 0.00573d + age * 0.06448d + 77.721d;
            default:
                return 0.0d;
        }
    }

    @Override // com.calrovia.estimate.BodyEstimatorBase
    public final double estimateProtein(int sex, double weight, int age, double height, boolean isVGFlag) {
        switch (sex) {
            case 0:
                if (isVGFlag) {
                    return height * -0.0856d - weight * 5.25E-4d - age * 0.0403d + 8.091d;
                }
                return height * -0.0855d - weight * 5.92E-4d - age * 0.0389d + 7.829d;
            case 1:
                if (isVGFlag) {
                    return height * -0.0965d - weight * 4.02E-4d - age * 0.0389d + 8.309d;
                }
                return height * -0.0973d - weight * 4.84E-4d - age * 0.036d + 7.98d;
            default:
                return 0.0d;
        }
    }

    @Override // com.calrovia.estimate.BodyEstimatorBase
    public final double estimateMuscleRate(int sex, double weight, int age, double height, boolean isVGFlag) {
        switch (sex) {
            case 0:
                if (isVGFlag) {
                    // Unlike the other estimates, weight here scales the height coefficient
                    // instead of standing alone, so the result grows with the product of weight
                    // and height.
                    return (weight * 0.0003835d + 1.504d) * height + age * 0.102d - 26.565d;
                }
                return (weight * 4.4E-4d + 1.479d) * height + age * 0.1d - 21.764d;
            case 1:
                if (isVGFlag) {
                    return (weight * 3.296E-4d + 1.511d) * height + age * 0.104d - 17.241d;
                }
                return (weight * 3.908E-4d + 1.506d) * height + age * 0.1d - 12.834d;
            default:
                return 0.0d;
        }
    }

    @Override // com.calrovia.estimate.BodyEstimatorBase
    public final double estimateBoneMass(int sex, double weight, int age, double height, boolean isVGFlag) {
        // Age is subtracted here, as in the protein estimate, whereas body water and muscle rate
        // add it.
        switch (sex) {
            case 0:
                if (isVGFlag) {
                    return height * -0.819d - weight * 0.00486d - age * 0.382d + 77.389d;
                }
                return height * -0.811d - weight * 0.00565d - age * 0.367d + 74.627d;
            case 1:
                if (isVGFlag) {
                    return height * -0.685d - weight * 0.00283d - age * 0.274d + 59.225d;
                }
                return height * -0.694d - weight * 0.00344d - age * 0.255d + 57.0d;
            default:
                return 0.0d;
        }
    }
}
