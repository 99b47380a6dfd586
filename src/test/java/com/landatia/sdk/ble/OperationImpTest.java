/*
 * Checks OperationImp's body-composition figures for one man and one woman against values worked
 * by hand, each comment giving the formula it follows. A second male case puts the fat share on
 * the other side of its 15 % peak. The constructor takes height in cm, weight in kg, age in years,
 * body-water ratio and a sex constant.
 */
package com.landatia.sdk.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OperationImpTest {
	/**
	 * A tolerance of 0.001 suits the four-decimal hand values; the fat shares are checked to 1e-5
	 * instead.
	 */
	private static final double E = 1e-3;

	@Test
	public void maleBodyComposition() {
		// 170 cm, 70 kg, 40 years, body water 55 %
		Operation op = new OperationImp(170, 70, 40, 0.55, OperationImp.MALE);
		assertEquals(0.25341, op.getMalePbf(), 1e-5); // 1 - 0.55/0.7381 + 0.6/70 - 0.01
		assertEquals(17.7390, op.getMaleFatWeight(), E); // 70 × pbf
		assertEquals(48.9590, op.getMuscleWeight(), E); // 38.5 / 0.78 - 0.4
		assertEquals(10.4590, op.getProteinWeight(), E); // muscle - water 38.5
		assertEquals(3.3020, op.getMaleBoneWeight(), E); // 70 - fat - muscle
		assertEquals(1567.5, op.getMaleBMR(), E); // 700 + 1062.5 - 200 + 5
		assertEquals(24.2215, op.getBMI(), E); // 70 / 1.7²
		assertEquals(62.5349, op.getMaleStandardWeight(), E); // 130.628 - 94.4588 + 26.3657
		// fat 25.34 % scores (35 - 25.34)/15×40 + 40 = 65.756; muscle 74.407, protein 74.294, bone 71.956
		assertEquals(68.9488, op.calcMaleGrades(), E);
		// 68.9488 / 75 = 0.9193, and 40 / 0.9193 = 43.5, which is truncated to 43.
		assertEquals(43, op.calcBodyAge()); // (int)(40 / (68.95/75))
	}

	@Test
	public void aMaleFatScorePeaksAtFifteenPercent() {
		// body water 62 %: fat 15.86 % scores (20 - 15.86)/5×17 + 73 = 87.08, below the 90 at 15 %,
		// and makes 0.6 of the total
		Operation op = new OperationImp(170, 70, 40, 0.62, OperationImp.MALE);
		// 1 - 0.62/0.7381 + 0.6/70 - 0.01 = 0.16001 + 0.00857 - 0.01 = 0.15858, just above 15 %.
		assertEquals(0.15858, op.getMalePbf(), 1e-5);
		assertEquals(85.4408, op.calcMaleGrades(), E);
	}

	@Test
	public void femaleBodyComposition() {
		// 160 cm, 55 kg, 30 years, body water 50 %
		Operation op = new OperationImp(160, 55, 30, 0.50, OperationImp.FEMALE);
		assertEquals(0.34349, op.getFemalePbf(), 1e-5); // 1 - 0.5/0.7381 + 0.6/55 + 0.01
		assertEquals(18.8922, op.getFemaleFatWeight(), E);
		assertEquals(33.7564, op.getMuscleWeight(), E); // 27.5 / 0.78 - 1.5
		assertEquals(6.2564, op.getProteinWeight(), E);
		assertEquals(2.3514, op.getFemaleBoneWeight(), E);
		// 10 × 55 kg + 6.25 × 160 cm - 5 × 30 years - 161.
		assertEquals(1239.0, op.getFemaleBMR(), E); // 550 + 1000 - 150 - 161
		assertEquals(21.4844, op.getBMI(), E);
		assertEquals(53.0709, op.getFemaleStandardWeight(), E); // 119.04 - 95.968 + 29.99886
		// fat 34.35 % scores (43 - 34.35)/15×35 + 35 = 55.185; muscle 68.926, protein 64.388, bone 69.959
		assertEquals(59.8770, op.calcFemaleGrades(), E);
		assertEquals(35, op.calcBodyAge()); // 30 / (59.88/75) = 37.6, kept within 5 years
	}
}
