package com.calrovia.estimate;

/**
 * Body-composition formulas of a scale: BMI from weight and height, and body water, protein,
 * muscle and bone estimates from sex (0 or 1), weight, age and height.
 */
public abstract class BodyEstimatorBase {

    public abstract double computeBmi(double weightInKg, double heightInMetres);

    public abstract double getFactor(int impedanceValue);

    public abstract double estimateBodyWater(int sex, double weight, int age, double height, boolean isVGFlag);

    public abstract double estimateProtein(int sex, double weight, int age, double height, boolean isVGFlag);

    public abstract double estimateMuscleRate(int sex, double weight, int age, double height, boolean isVGFlag);

    public abstract double estimateBoneMass(int sex, double weight, int age, double height, boolean isVGFlag);
}
