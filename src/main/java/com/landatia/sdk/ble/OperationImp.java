/*
 * Estimates body-composition masses, scores and category codes from five values fixed at
 * construction: height in cm, weight in kg, age, body water as a fraction of weight, and a gender
 * code. The masses chain from weight and water. The fat fraction comes from water, muscle from
 * water weight, protein is muscle minus water, and bone is weight minus fat and muscle. Public
 * dispatchers compare the gender field with MALE and use the female formulas for any other code.
 * Judge methods map values onto integer levels over fixed ranges; calcGrades blends four
 * sub-scores into a total that calcBodyAge turns into an age within five years of the real one.
 */
package com.landatia.sdk.ble;

public class OperationImp implements Operation{
	private double height;		//身高，单位cm
	private double weight;		//体重，单位kg
	private int age;			//年龄
	/**
	 * Held as a fraction, not a percent: getWaterWeight multiplies it by weight, and judgeWater
	 * compares it with 0.54 and 0.66.
	 */
	private double waterPercentage;	//体液百分比
	/**
	 * Only compared with MALE, so FEMALE or any other value selects the female formulas.
	 */
	private int gender;			//性别
	/**
	 * Each muscle, protein or bone sub-score in calcMaleGrades is value / divisor * 90, so a
	 * muscle ratio of 1.19, protein of 18.1% or bone of 5.9% scores exactly 90.
	 */
	private final double maleMuscleDivisor = 1.19;		//男性肌肉评分，肌肉除以标准肌肉的1.19
	private final double maleMuscleScoreScale = 90;	//男性肌肉评分，分数的缩放倍数
	private final double maleFatScoreMidpoint = 90;	//男性脂肪评分，脂肪百分比为15%时的得分
	private final double maleFatScoreBase = 73;	//男性脂肪评分，脂肪百分比<10%时的最高得分，10~20%时的基准得分
	private final double maleFatScoreRange = 17;	//男性脂肪评分，脂肪百分比在10~20%的得分范围
	private final double maleFatScoreSlope = 40;	//男性脂肪评分，脂肪百分比>20%时的得分范围
	private final double maleProteinDivisor = 18.1;	//男性蛋白质评分，蛋白质除以标准蛋白质的18.1
	private final double maleProteinScoreScale = 90;	//男性蛋白质评分，分数的缩放倍数
	private final double maleBoneDivisor = 5.9;		//男性骨骼评分，骨骼除以标准骨骼的5.9
	private final double maleBoneScoreScale = 90;		//男性骨骼评分，分数的缩放倍数
	/**
	 * Female counterparts for calcFemaleGrades: a muscle ratio of 1.15, protein of 15.9% or bone
	 * of 5.5% scores exactly 90.
	 */
	private final double femaleMuscleDivisor = 1.15;	//女性肌肉评分，肌肉除以标准肌肉的1.15
	private final double femaleMuscleScoreScale = 90;	//女性肌肉评分，分数的缩放倍数
	private final double femaleFatScoreMidpoint = 90;	//女性脂肪评分，脂肪百分比为23%时的得分
	private final double femaleFatScoreBase = 69;	//女性脂肪评分，脂肪百分比<18%时的最高得分，18~28%时的基准得分
	private final double femaleFatScoreRange = 20;	//女性脂肪评分，脂肪百分比在18~28%的得分范围
	private final double femaleFatScoreSlope = 35;	//女性脂肪评分，脂肪百分比>28%时的得分范围
	private final double femaleProteinDivisor = 15.9;	//女性蛋白质评分，蛋白质除以标准蛋白质的15.9
	private final double femaleProteinScoreScale = 90;	//女性蛋白质评分，分数的缩放倍数
	private final double femaleBoneDivisor = 5.5;		//女性骨骼评分，骨骼除以标准骨骼的5.5
	private final double femaleBoneScoreScale = 90;		//女性骨骼评分，分数的缩放倍数
	public static final int MALE = 1;		//男，性别
	public static final int FEMALE = 2;		//女，性别
	
	/**
	 * judgeMaleBodyFat returns levels 1, 2 and 3 for a fat fraction below, inside or above 10–20%.
	 */
	final private int maleLevel1 = 1; //低
	final private int maleLevel2 = 2; //正常(达标)
	final private int maleLevel3 = 3; //高
	final private int maleLevel4 = 4; //消瘦
	/**
	 * judgeMaleWeight returns these codes, one per fat-fraction band.
	 */
	private final int maleSubLevel1 = 1; //低
	private final int maleSubLevel2 = 2; //正常 偏瘦型
	private final int maleSubLevel3 = 3; //高
	private final int maleSubLevel4 = 4; //偏胖型
    private final int maleSubLevel5 = 5; //消瘦型
    private final int maleSubLevel6 = 6; //肥胖型
	
    /**
     * judgeFemaleBodyFat returns levels 1, 2 and 3 for a fat fraction below, inside or above
     * 18–28%.
     */
    private final int femaleLevel1 = 1; //低
	private final int femaleLevel2 = 2; //正常(达标)
	private final int femaleLevel3 = 3; //高
	private final int femaleLevel4 = 4; //普通肥胖型
	private final int femaleLevel5 = 5; //普通肥胖
	private final int femaleLevel6 = 6; //普通消瘦型
	private final int femaleLevel7 = 7; //消瘦型
	private final int femaleLevel8 = 8; //标准偏瘦型
	private final int femaleLevel9 = 9; //肌肉偏瘦型
	
	
	/**
	 * Values are stored as given with no range checks. Since the arithmetic is double, a weight or
	 * height of 0 yields infinity or NaN in later ratios rather than an exception.
	 */
	public OperationImp(double height, double weight, int age, double waterPercentage,int gender) {
		super();
		this.height = height;
		this.weight = weight;
		this.age = age;
		this.waterPercentage = waterPercentage;
		this.gender = gender;
	}
	
	/**获取体脂肪率
	 * 返回值在0至1之间
	 */
	public double getPbf() {
		if(gender==MALE)		//男
			return getMalePbf();
		else return getFemalePbf();
	}

	/**获取最小理想脂肪率*/
	public double getMinFatPercentage(){
		if(gender==MALE)		//男
			return 0.1;
		else return 0.18;
	}
	/**获取最大理想脂肪率*/
	public double getMaxFatPercentage(){
		if(gender==MALE)		//男
			return 0.2;
		else return 0.28;
	}

	@Override
	public double getMalePbf() {
		// Example: water 0.55 and weight 70 give 1 - 0.7452 + 0.0086 - 0.01 ≈ 0.2534. The result
		// is not clamped, so water fractions near 0.74 or above drive it to 0 or below.
		double pbf = 1 - waterPercentage / 0.7381 + 0.6 / weight - 0.01;
		return pbf;
	}

	@Override
	public double getFemalePbf() {
		// Differs from the male formula only by +0.01 instead of -0.01, so the same inputs give a
		// fraction 0.02 higher, e.g. 0.2734 for water 0.55 and weight 70.
		double pbf = 1 - waterPercentage / 0.7381 + 0.6 / weight + 0.01;
		return pbf;
	}

	/**获取脂肪重量*/
	public double getFatWeight() {
		if(gender==MALE)		//男
			return getMaleFatWeight();
		else{
			return getFemaleFatWeight();
		}
	}
	
	/**获取最小理想脂肪重*/
	public double getMinFatWeight() {
		// Scales the gender's lower ideal fraction by weight, e.g. 0.1 × 70 = 7 kg for a man.
		return getMinFatPercentage()*weight;
	}
	
	/**获取最大理想脂肪重*/
	public double getMaxFatWeight() {
		return getMaxFatPercentage()*weight;
	}
	/**获取男性脂肪重量*/
	@Override
	public double getMaleFatWeight() {
		// Example: 70 × 0.2534 ≈ 17.74 kg.
		return weight * getMalePbf();
	}
	/**获取女性脂肪重量*/
	@Override
	public double getFemaleFatWeight() {
		return weight * getFemalePbf();
	}
	/**获取体内水重量*/
	@Override
	public double getWaterWeight() {
		return weight * waterPercentage;
	}
	
	/**获取肌肉重量  = 体内水重量 / 0.78 - 0.4（男），- 1.5（女）  单位千克kg*/
	@Override
	public double getMuscleWeight() {
		if (gender == MALE) {
			// Example: 70 kg at water 0.55 is 38.5 kg of water, so muscle is 38.5 / 0.78 - 0.4 ≈
			// 48.96 kg for a man and 47.86 kg for a woman.
			return getWaterWeight()/0.78 - 0.4;
		} else{
			return getWaterWeight() / 0.78 - 1.5;
		}
	}
	
	/**获取最小理想肌肉重量*/
	public double getMinMuscleWeight() {
		// The ideal band is ±10% of the gender's standard muscle.
		return getStandardMuscle()*0.9;
	}
	
	/**获取最大理想肌肉重量*/
	public double getMaxMuscleWeight() {
		return getStandardMuscle()*1.1;
	}
	/**获取蛋白质重量*/
	@Override
	public double getProteinWeight() {
		// Both branches compute muscle minus water, so gender enters only through the 0.4 or 1.5
		// offset in getMuscleWeight; the example gives 48.96 - 38.5 ≈ 10.46 kg.
		if (gender == MALE) {
			return getMuscleWeight() - getWaterWeight();
		} else {
			return getMuscleWeight() - getWaterWeight();
		}
	}

	/**获取最大理想蛋白质重*/
	public double getMaxProteinWeight() {
		// The ideal protein band is 13.95–17.05% of weight, the same bounds judgeProtein and
		// minProtein/maxProtein use.
		return weight*0.1705;
	}
	/**获取最小理想蛋白质重*/
	public double getMinProteinWeight() {
		return weight*0.1395;
	}
	
	public double getProteinScale() {
		// Example: 10.46 / 70 ≈ 0.1494, which judgeProtein rates 2.
		return getProteinWeight() / weight;
	}
	
	/**获取骨骼重量*/
	public double getBoneWeight() {
		if (gender == MALE) {
			return getMaleBoneWeight();
		} else {
			return getFemaleBoneWeight();
		}
	}
	/**获取最大理想骨骼重*/
	public double getMaxBoneWeight() {
		return weight*0.055;
	}
	/**获取最小理想骨骼重*/
	public double getMinBoneWeight() {
		return weight*0.045;
	}
	
	/**判断骨骼评分*/
	public int judgeBone(){
		// Bone is whatever weight fat and muscle leave over, so errors in those estimates land
		// here; the example gives 70 - 17.74 - 48.96 ≈ 3.30 kg, a ratio of 0.0472 and level 2. NaN
		// reaches the final branch and gives 3.
		double boneRatio = getBoneWeight()/weight;
		double minBone = 0.045;
		double maxBone = 0.055;
		if(boneRatio<minBone)
			return 1;
		else if(boneRatio>=minBone && boneRatio<=maxBone)
			return 2;
		else 
			return 3;
	}
	
	/**判断体液评分*/
	public int judgeWater(){
		double standardWater = 0.54;
		double minWater = 0.54;
		double maxWater = 0.66;
		// Returns 1 below 0.54, 2 for 0.54–0.66 inclusive, and 3 otherwise, including NaN.
		if(waterPercentage<standardWater)
			return 1;
		else if(waterPercentage>=minWater && waterPercentage<=maxWater)
			return 2;
		else 
			return 3;
	}
	
	/**判断蛋白质评分*/
	public int judgeProtein(){
		double standardProtein = 0.1395;
		double minProtein = 0.1395;
		double maxProtein = 0.1705;
		// getProteinScale is recomputed on each comparison; below 0.1395 gives 1, up to 0.1705
		// inclusive gives 2, anything else 3.
		if(getProteinScale()<standardProtein)
			return 1;
		else if(getProteinScale()>=minProtein && getProteinScale()<=maxProtein)
			return 2;
		else 
			return 3;
	}

	
	/**
	 * 获取男性骨水含量 = 体重 - 脂肪重量 - 肌肉重量 
	 * 单位千克kg
	 * */
	@Override
	public double getMaleBoneWeight() {
		// Can go negative when estimated fat plus muscle exceed body weight; nothing clamps it.
		return weight-getMaleFatWeight()-getMuscleWeight();
	}
	
	/**
	 * 获取女性骨水含量 = 体重 - 脂肪重量 - 肌肉重量 
	 * 单位千克kg
	 * */
	@Override
	public double getFemaleBoneWeight() {
		return weight-getFemaleFatWeight()-getMuscleWeight();
	}
	
	/**获取骨骼肌重量*/
	@Override
	public double getSkeletalMuscleWeight(){
		// Example: 48.96 × 0.7135 ≈ 34.93 kg.
		return getMuscleWeight() * 0.7135;
	}
	
	/**获取最大理想骨骼肌重*/
	public double getMaxSkeletalMuscleWeight(){
		// Both branches scale the gender's standard muscle by the same factor; only
		// getStandardMuscle differs by gender.
		if(gender==MALE)
			return getStandardMuscle()*0.8250000000000001 ;
		else return getStandardMuscle()*0.8250000000000001 ;
	}
	
	/**获取最小理想骨骼肌重*/
	public double getMinSkeletalMuscleWeight(){
		if(gender==MALE)
			return getStandardMuscle() * 0.675;
		else return getStandardMuscle() * 0.675;
	}

	/**获取BMR基础代谢率 = 10×体重(kg)＋6。25×身高(cm)－5×年龄(岁)＋5（男） 单位 千卡（kcal/Day）*/
	public double getBMR() {
		if(gender==MALE){
			return getMaleBMR();
		}else
			return getFemaleBMR();
	}
	
	/**获取男性BMR 单位 千卡（kcal/Day）*/
	@Override
	public double getMaleBMR(){
		// Example: 70 kg, 175 cm, age 30 gives 700 + 1093.75 - 150 + 5 = 1648.75; the female
		// version below subtracts 161 instead, giving 1482.75.
		return (10 * weight + 6.25 * height - 5.0 * age + 5);
	}
	
	/**获取女性BMR  单位 千卡（kcal/Day）*/
	@Override
	public double getFemaleBMR(){
		return (10 * weight + 6.25 * height - 5.0 * age -161);
	}
	
	/**获取BMI  BMI＝体重（kg）÷身高^2（m）*/
	@Override
	public double getBMI(){
		// Evaluates left to right as height × height / 10000; 70 kg at 175 cm gives 70 / 3.0625 ≈
		// 22.86.
		return weight / (height / 100 * height / 100);
	}
	
	/**获取体重控制量 = 体重 - 标准体重 单位千克kg*/
	@Override
	public double getWeightControl(){
		// Positive means above standard weight; the example gives 70 - 67.55 ≈ 2.45 kg.
		return weight - getStandardWeight();
	}
	
	/**获取标准体重 单位千克kg*/
	public double getStandardWeight(){
		if(gender==MALE){
			return getMaleStandardWeight();
		}else
			return getFemaleStandardWeight();
	}
	
	/**获取最大理想体重*/
	public double getMaxWeight(){
		// The ideal band is ±10% of the gender's standard weight.
		return getStandardWeight()*1.1;
	}
	
	/**获取最小理想体重*/
	public double getMinWeight(){
		return getStandardWeight()*0.9;
	}

	/**获取男性标准体重 = 26.3657+身高*0.00452*身高-身高*0.55564 单位千克kg*/
	@Override
	public double getMaleStandardWeight(){
		// A quadratic in height alone; 175 cm gives 138.43 - 97.24 + 26.37 ≈ 67.55 kg.
		return (height*0.00452*height - height*0.55564 + 26.3657);
	}
	
	/**获取女性标准体重 单位千克kg*/
	@Override
	public double getFemaleStandardWeight(){
		// 175 cm gives 142.41 - 104.97 + 30.00 ≈ 67.44 kg.
		return (height*0.00465*height - height*0.5998 + 29.99886);
	}
	
	/**获取去脂体重 单位千克kg*/
	public double getLBM(){
		if(gender==MALE){
			return getMaleLBM();
		}else
			return getFemaleLBM();
	}
	
	/**获取男性去脂体重 = (标准体重 + 0.5684) / 0.9463 单位千克kg*/
	@Override
	public double getMaleLBM(){
		// Derived from standard weight, not from measured weight or fat; 175 cm gives (67.55 +
		// 0.5684) / 0.9463 ≈ 71.99 kg.
		return (getMaleStandardWeight()+0.5684)/0.9463;
	}
	
	/**获取女性去脂体重 = (标准体重 + 0.5684) / 0.9463 单位千克kg*/
	@Override
	public double getFemaleLBM(){
		return (getFemaleStandardWeight()+0.5684)/0.9463;
	}
	
	/**获取脂肪控制量*/
	public double getFatControl(){
		if(gender==MALE){
			return getMaleFatControl();
		}else
			return getFemaleFatControl();
	}
	
	/**获取男性脂肪控制量*/
	@Override
	public double getMaleFatControl(){
		// Above 20% the result is the negative amount to reach the 15% midpoint; below 10% it is
		// the positive amount to reach 10%; inside the band it is 0. Example: 70 kg with 17.74 kg
		// fat exceeds 14 kg, giving 10.5 - 17.74 ≈ -7.24 kg.
		double max = 0, min = 0;
		double standardFat = weight * 0.15;
		max = weight * 0.2;
		min = weight * 0.1;
		if (getMaleFatWeight() > max) {		//脂肪超标
			return standardFat - getMaleFatWeight();
		} else if (getMaleFatWeight() < min) {		//脂肪严重不足
			return min - getMaleFatWeight();
		} else {
			return 0;
		}
	}
	
	/**获取女性脂肪控制量*/
	@Override
	public double getFemaleFatControl(){
		double min = 0, max = 0;
		// Same shape as the male version with an 18–28% band and a 23% target.
		double standardFat = weight * 0.23;
		max = weight * 0.28;
		min = weight * 0.18;
		if (getFemaleFatWeight() > max) {	//脂肪超标
			return standardFat - getFemaleFatWeight();
		} else if (getFemaleFatWeight() < min) {			//脂肪严重不足
			return min - getFemaleFatWeight();
		} else {
			return 0;
		}
	}
	
	/**获取标准肌肉重 单位千克kg**/
	public double getStandardMuscle(){
		if(gender==MALE){
			return getMaleStandardMuscle();
		}else
			return getFemaleStandardMuscle();
	}
	
	/**获取男性标准肌肉重 = 14.40021+身高*0.00344*身高-身高*0.37678 单位千克kg**/
	@Override
	public double getMaleStandardMuscle(){
		// 175 cm gives 105.35 - 65.94 + 14.40 ≈ 53.81 kg.
		return (height*0.00344*height - height*0.37678 + 14.40021);
	}
	
	/**获取女性标准肌肉重 = 身高*0.00351*身高- 身高*0.4661+23.04821 单位千克kg**/
	@Override
	public double getFemaleStandardMuscle(){
		// 175 cm gives 107.49 - 81.57 + 23.05 ≈ 48.97 kg.
		return (height*0.00351*height - height*0.4661 + 23.04821);
	}

	/**获取肌肉控制量*/
	public double getMuscleControl(){
		if(gender==MALE){
			return getMaleMuscleControl();
		}else
			return getFemaleMuscleControl();
	}
	
	/**获取男性肌肉控制量*/
	@Override
	public double getMaleMuscleControl(){
		// Returns only a shortfall and never a negative amount; the example gives 53.81 - 48.96 ≈
		// 4.85 kg.
		if (getMuscleWeight() < getMaleStandardMuscle()) { // 肌肉不足
			return getMaleStandardMuscle() - getMuscleWeight();
		} else {
			return 0;
		}
	}
	
	/**获取女性肌肉控制量*/
	@Override
	public double getFemaleMuscleControl(){
		if (getMuscleWeight() < getFemaleStandardMuscle()) { // 肌肉不足
			return getFemaleStandardMuscle() - getMuscleWeight();
		} else {
			return 0;
		}
	}
	/**最小标准水量*/
	@Override
	public double minWater(){
		// These kilogram bands scale weight by the same fractions that judgeWater, judgeProtein
		// and judgeBone test as ratios.
		return weight*0.54;
	}
	
	/**最大标准水量*/
	@Override
	public double maxWater(){
		return weight*0.66;
	}
	/**最小标准蛋白质量*/
	@Override
	public double minProtein(){
		return weight*0.1395;
	}
	
	/**最大标准蛋白质量*/
	@Override
	public double maxProtein(){
		return weight*0.1705;
	}
	
	/**最小标准骨重*/
	@Override
	public double minBone(){
		return weight*0.04500;
	}
	
	/**最大标准骨重*/
	@Override
	public double maxBone(){
		return weight*0.05500;
	}
	/**最小理想体重男性*/
	@Override
	public double minMaleWeight(){
		// These gender-named bounds ignore the gender field, so either set can be read for any
		// instance.
		return getMaleStandardWeight()*0.9;
	}
	/**最大理想体重男性*/
	@Override
	public double maxMaleWeight(){
		return getMaleStandardWeight()*1.1;
	}
	
	/**最小理想体重女性*/
	@Override
	public double minFemaleWeight(){
		return getFemaleStandardWeight()*0.9;
	}
	/**最大理想体重女性*/
	@Override
	public double maxFemaleWeight(){
		return getFemaleStandardWeight()*1.1;
	}
	/**最小理想脂肪男性*/
	@Override
	public double minMaleFat(){
		return weight*0.1;
	}
	/**最大理想脂肪男性*/
	@Override
	public double maxMaleFat(){
		return weight*0.2;
	}
	
	/**最小理想脂肪女性*/
	@Override
	public double minFemaleFat(){
		return weight*0.18;
	}
	/**最大理想脂肪女性*/
	@Override
	public double maxFemaleFat(){
		return weight*0.28;
	}
	
	/**最小理想肌肉男性*/
	@Override
	public double minMaleMuscle(){
		return getMaleStandardMuscle()*0.9;
	}
	/**最大理想肌肉男性*/
	@Override
	public double maxMaleMuscle(){
		return getMaleStandardMuscle()*1.1;
	}
	
	/**最小理想肌肉女性*/
	@Override
	public double minFemaleMuscle(){
		return getFemaleStandardMuscle()*0.9;
	}
	/**最大理想肌肉女性*/
	@Override
	public double maxemaleMuscle(){
		return getFemaleStandardMuscle()*1.1;
	}
	/**最小理想骨骼肌男性*/
	@Override
	public double minMaleSkeletalMuscle(){
		// Adds a 0.82 factor (0.77 for women) that getMin/MaxSkeletalMuscleWeight do not apply;
		// 175 cm gives 53.81 × 0.675 × 0.82 ≈ 29.79 kg.
		return getMaleStandardMuscle()*0.675*0.82;
	}
	/**最大理想骨骼肌男性*/
	@Override
	public double maxMaleSkeletalMuscle(){
		return (getMaleStandardMuscle()*0.8250000000000001)*0.82;
	}
	
	/**最小理想骨骼肌女性*/
	@Override
	public double minFemaleSkeletalMuscle(){
		return getFemaleStandardMuscle()*0.675*0.77;
	}
	/**最大理想骨骼肌女性*/
	@Override
	public double maxFemaleSkeletalMuscle(){
		return (getFemaleStandardMuscle()*0.8250000000000001)*0.77;
	}

	/**
	 * Uses the object's gender and computed fat fraction; the overload below judges a supplied
	 * fraction for a supplied gender instead.
	 */
	public int judgeBodyFat(){
		if (gender == MALE) {
			return judgeMaleBodyFat();
		} else {
			return judgeFemaleBodyFat();
		}
	}
	
	public int judgeBodyFat(float pbf,int fatGender){
		if(fatGender==MALE){
			return judgeMaleBodyFat(pbf);
		}else
			return judgeFemaleBodyFat(pbf);
		
	}
	/**判断男性脂肪*/
	@Override
	public int judgeMaleBodyFat(){
		// Level stays 0 only when pbf is NaN, since any number passes one of the three tests; the
		// example 0.2534 gives 3.
		int level = 0;
		double pbf = getMalePbf();
		double min = 0.1, max = 0.2;
		if(pbf>=min&&pbf<=max){
			level = maleLevel2; //正常(达标)
		}else if(pbf<min){
            level = maleLevel1; //低
		}else if(pbf>max){
            level = maleLevel3; //高
		}
		return level;
	}
	/**判断女性脂肪*/
	@Override
	public int judgeFemaleBodyFat(){
		int level = 0;
		double pbf = getFemalePbf();
		double min = 0.18, max = 0.28;
		if(pbf>=min&&pbf<=max){
			level = femaleLevel2; //正常(达标)
		}else if(pbf<min){
            level = femaleLevel1; //低
		}else if(pbf>max){
            level = femaleLevel3; //高
		}
		return level;
	}
	
	/**
	 * 判断体重体型标准
	 */
	public int judgeWeight(){
		// Feeds the gender-specific fat fraction into the band table, e.g. 0.2534 for a man gives
		// 4.
		if (gender == MALE) {
			return judgeMaleWeight(getMalePbf());
		} else {
			return judgeFemaleWeight(getFemalePbf());
		}
	}
	
	public int judgeWeight(int sex, double pbf){
		if (sex == MALE) {
			return judgeMaleWeight(pbf);
		} else {
			return judgeFemaleWeight(pbf);
		}

	}
	/**
	 * Male
	 * 判断体重体型标准
	 * 
	 * @param PBF
	 *            体脂率
	 * @return 返回类型为在男性体重体型标准表中的序号（int）
	 */
	@Override
	public int judgeMaleWeight(double PBF) {
		// Bands are half-open, so a boundary value takes the higher band: 0.2 gives 3 and 0.2534
		// gives 4. NaN matches no band and returns 0.
		int level = 0;
		if (PBF < 0.16) {
			level = maleSubLevel1; // 标准偏瘦型
		} else if (0.16 <= PBF && PBF < 0.2) {
			level = maleSubLevel2; // 标准型
		} else if (0.2 <= PBF && PBF < 0.24) {
			level = maleSubLevel3; // 标准偏胖型
		} else if (0.24 <= PBF && PBF < 0.28) {
			level = maleSubLevel4; // 肥胖型
		} else if (0.28 <= PBF && PBF < 0.3) {
			level = maleSubLevel5; // 浮肿型
		} else if (PBF >= 0.3) {
			level = maleSubLevel6;
		}
		return level;
	}

	/**
	 * 根据体重体型标准相关参数判断
	 */
	public int judgeBody(){
		// Women are judged against 0.2–0.3 here, not the 0.18–0.28 of judgeFemaleBodyFat. Example
		// man: pbf 0.2534 ≥ 0.2 and BMI 22.86 in [18.5, 24) gives 2.
		if(gender == MALE){
			return judgeMaleBody(getMalePbf(), getBMI(), 0.1, 0.2);
		}else {
			return judgeFemaleBody(getFemalePbf(), getBMI(), 0.2, 0.3);
		}
	}
	/**
	 * 根据体重体型标准相关参数判断
	 * @param pbf 体脂率
	 * @param bmi 身体质量指数
	 * @param minPbf 体脂率下限
	 * @param maxPbf 体脂率上限
	 * @return 返回类型为在体重体型标准表中的序号（int）
	 */
	public int judgeBody(double pbf,double bmi,double minPbf,double maxPbf){
		// Gender picks the grid, but judgeMaleBody and judgeFemaleBody assign the same code to
		// every cell, so only the bounds passed in change the result.
		if(gender == MALE){
			return judgeMaleBody(pbf, bmi, minPbf, maxPbf);
		}else {
			return judgeFemaleBody(pbf, bmi, minPbf, maxPbf);
		}
	}
	/**
	 * Male  判断体重体型标准
	 * @param pbf 体脂率PBF
	 * @param bmi 身体质量指数BMI
	 * @param minPbf 体脂率下限
	 * @param maxPbf 体脂率上限
	 * @return 返回类型为在男性体重体型标准表中的序号（int）
	 */
	@Override
	public int judgeMaleBody(double pbf, double bmi, double minPbf, double maxPbf) {
		// This is a 3×3 grid. PBF is below minPbf, within [minPbf, maxPbf), or at or above maxPbf. That is crossed
		// with BMI below 18.5, within [18.5, 24), or at or above 24. It returns 0 only if an
		// argument is NaN.
		int levelMale = 0;
		if(pbf < minPbf && bmi < 18.5){
			levelMale = 7;  //消瘦型
		}else if(pbf >= minPbf && pbf < maxPbf &&  bmi < 18.5){
			levelMale = 4;  //普通消瘦型
		}else if(pbf >= maxPbf && bmi < 18.5){
			levelMale = 1;  //标准偏瘦型
		}else if(pbf < minPbf && bmi >= 18.5 && bmi < 24.0){
			levelMale = 8;  //标准偏胖型
		}else if(pbf >= minPbf && pbf < maxPbf &&  bmi >= 18.5 && bmi < 24.0){
			levelMale = 5;  //标准型
		}else if(pbf >= maxPbf && bmi >= 18.5 && bmi < 24.0){
			levelMale = 2;  //肌肉型
		}else if(pbf < minPbf &&  bmi >= 24.0){
			levelMale = 9;  //普通肥胖型
		}else if(pbf >= minPbf && pbf < maxPbf &&  bmi >= 24.0){
			levelMale = 6;  //普通肥胖型
		}else if(pbf >= maxPbf && bmi >= 24.0){
			levelMale = 3;  //隐性肥胖型
		}
		return levelMale;
	}
	/**
	 * Female 根据体重体型标准相关参数判断
	 * @param pbf 体脂率PBF
	 * @param bmi 身体质量指数BMI
	 * @param minPbf 体脂率下限
	 * @param maxPbf 体脂率上限
	 * @return 返回结果为数字型
	 */
	@Override
	public int judgeFemaleBody(double pbf, double bmi, double minPbf, double maxPbf) {
		// Same 3×3 grid and codes as judgeMaleBody; returns 0 only if an argument is NaN.
		int levelFemale = 0;
		if(pbf < minPbf && bmi < 18.5){
			levelFemale = 7;  //消瘦型
		}else if(pbf >= minPbf && pbf < maxPbf &&  bmi < 18.5){
			levelFemale = 4;  //普通消瘦型
		}else if(pbf >= maxPbf && bmi < 18.5){
			levelFemale = 1;  //标准偏瘦型
		}else if(pbf < minPbf && bmi >= 18.5 && bmi < 24.0){
			levelFemale = 8;  //标准偏胖型
		}else if(pbf >= minPbf && pbf < maxPbf &&  bmi >= 18.5 && bmi < 24.0){
			levelFemale = 5;  //标准型
		}else if(pbf >= maxPbf && bmi >= 18.5 && bmi < 24.0){
			levelFemale = 2;  //肌肉型
		}else if(pbf < minPbf &&  bmi >= 24.0){
			levelFemale = 9;  //普通肥胖型
		}else if(pbf >= minPbf && pbf < maxPbf &&  bmi >= 24.0){
			levelFemale = 6;  //普通肥胖型
		}else if(pbf >= maxPbf && bmi >= 24.0){
			levelFemale = 3;  //隐性肥胖型
		}
		return levelFemale;
	}
	/**
	 * 判断BMI
	 */
	public int judgeBMI(){
		// Values above 28 fall through to 3. A BMI
		// above 25 up to 28 gives 4.
		int levelBMI = 0;
		// getBMI is recomputed on each test. Both 18.5 and 25 fall in level 2, 22.86 gives 2, and
		// NaN reaches the final branch and gives 3.
		if(getBMI()<18.5){
			levelBMI = 1;
		}else if(getBMI()>=18.5 && getBMI()<=25){
			levelBMI = 2;
		}else if(getBMI()>25 && getBMI()<=28){
			levelBMI = 4;
		}else {
			levelBMI = 3;
		}
		return levelBMI;
	}
	/**获取男女通用的分数*/
	public double calcGrades(){
		if (gender == MALE) {
			return	calcMaleGrades();
		}else {
			return calcFemaleGrades();
		}
		
	}
	/**计算男性的总分数*/
	@Override
	public double calcMaleGrades(){
		// Example man (70 kg, 175 cm, water 0.55): muscle ratio 0.910, fat 25.34%, protein 14.94%,
		// bone 4.72%.
		double muscleScale = getMuscleWeight() / getMaleStandardMuscle();			//肌肉，实际值与标准肌肉的比值
		double fatPercentage = getMaleFatWeight()/weight*100;	//脂肪率的百分制
		double proteinPercentage = getProteinWeight()/weight*100;	//蛋白质百分比的百分制
		double bonePercentage = getMaleBoneWeight()/weight*100;	//骨骼百分比的百分制

		//脂肪得分，分段得分
		if(fatPercentage<10){
			// Fat scores rise linearly from 0 at 0% to 73 at 10%; a negative fat fraction gives a
			// negative score.
			fatPercentage = fatPercentage/10*maleFatScoreBase;	//消瘦型，得分在0~73分
		}else if(fatPercentage>=10&&fatPercentage<=20){
			// The formula on either side would also give 90 at exactly 15%.
			if(fatPercentage==15){
				fatPercentage = maleFatScoreMidpoint - 0;
			} else if(fatPercentage<15){
                // Between 10% and 20% the score climbs from 73 to 90 at 15% and falls back
                // symmetrically. Both 12% and 18% give 2/5*17+73 = 79.8.
                fatPercentage = (fatPercentage-10)/5*maleFatScoreRange+maleFatScoreBase;
			} else{
                fatPercentage = (20 - fatPercentage) / 5 * maleFatScoreRange
                        + maleFatScoreBase;
			}
		}else if(fatPercentage>20&&fatPercentage<=35){
			// Between 20% and 35% the score falls linearly toward 40; the example 25.34% gives
			// 9.66 / 15 × 40 + 40 ≈ 65.76.
			fatPercentage = (35 - fatPercentage)
					/ 15 * maleFatScoreSlope + maleFatScoreSlope;	//肥胖型，脂肪越多得越低，得分在40~80分
		}else{
			double excess = (fatPercentage-35)/35*maleFatScoreSlope;	//浮肿型
			// Above 35% the score drops from 40 and is clamped to 0 once fat reaches 70%, where
			// the excess equals 40.
			fatPercentage = excess>=maleFatScoreSlope ? 0 : maleFatScoreSlope-excess;
		}
		
		//分数转化
		double muscleScore = muscleScale / maleMuscleDivisor * maleMuscleScoreScale;
		// Sub-scores are capped at 100 but have no lower bound.
		if(muscleScore>100){
			muscleScore=100;
		}
		double boneScore = bonePercentage / maleBoneDivisor * maleBoneScoreScale;
		if(boneScore>100){
			boneScore=100;
		}
		double proteinScore = proteinPercentage / maleProteinDivisor*maleProteinScoreScale;
		if(proteinScore > 100){
			proteinScore = 100;
		}
		double fatScore =fatPercentage;

		//总分
		double total = muscleScore * 0.1 + fatScore * 0.6 + proteinScore* 0.2 + boneScore* 0.1;
		if(total>100){
			total = 100;
		}
		return total;
	}
	
	/**计算女性的总分数*/
	@Override
	public double calcFemaleGrades(){
		double muscleScale = getMuscleWeight() / getFemaleStandardMuscle();			//肌肉，实际值与标准肌肉的比值
		double fatPercentage = getFemaleFatWeight()/weight*100;	//脂肪率的百分制
		double proteinPercentage = getProteinWeight()/weight*100;	//蛋白质百分比的百分制
		double bonePercentage = getFemaleBoneWeight()/weight*100;	//骨骼百分比的百分制

		//脂肪得分，分段得分
		if(fatPercentage<18){
			fatPercentage = fatPercentage/18*femaleFatScoreBase;	//消瘦型，得分在0~69分
		}else if(fatPercentage>=18&&fatPercentage<=28){
			if(fatPercentage==23){
				fatPercentage = femaleFatScoreMidpoint - 0;
			} else if(fatPercentage<23){
                fatPercentage = (fatPercentage-18)/5*femaleFatScoreRange+femaleFatScoreBase;
			} else{
                fatPercentage = (28 - fatPercentage) / 5 * femaleFatScoreRange
                        + femaleFatScoreBase;
			}
		}else if(fatPercentage>28&&fatPercentage<=43){
			// Example: 33% fat gives 10 / 15 × 35 + 35 ≈ 58.33.
			fatPercentage = (43 - fatPercentage)
					/ 15 * femaleFatScoreSlope + femaleFatScoreSlope;	//肥胖型，脂肪越多得越低，得分在35~70分
		}else{
			double excess = (fatPercentage-43)/43*femaleFatScoreSlope;	//浮肿型
			fatPercentage = excess>=femaleFatScoreSlope ? 0 : femaleFatScoreSlope-excess;
		}
		
		//分数转化
		double muscleScore = muscleScale / femaleMuscleDivisor * femaleMuscleScoreScale;
		if(muscleScore>100){
			muscleScore=100;
		}
		double boneScore = bonePercentage / femaleBoneDivisor * femaleBoneScoreScale;
		if(boneScore>100){
			boneScore=100;
		}
		double proteinScore = proteinPercentage / femaleProteinDivisor*femaleProteinScoreScale;
		if(proteinScore > 100){
			proteinScore = 100;
		}
		double fatScore =fatPercentage;

		//总分
		double total = muscleScore * 0.1 + fatScore * 0.6 + proteinScore* 0.2 + boneScore* 0.1;
		if(total>100){
			total = 100;
		}
		return total;
	}
	/**
	 * 体年龄(Body age)，体年龄：指以实际年龄体型为标准，对应实际年龄和体型的真实年龄
	 * */
	@Override
	public int calcBodyAge() {
		// A score above 80 divides age by score/80 and one below 75 by score/75, then truncates
		// toward zero. Example: score 68.39 at age 30 gives 30 / 0.912 ≈ 32.9, which becomes 32. A
		// score of 0 divides by zero, and the infinite result casts to Integer.MAX_VALUE, which
		// the clamp below turns into age + 5.
		double score = calcGrades();
		int bodyAge = 0;
		if(score>80){
			bodyAge = (int) (age / (score/80));
		}else if(score<75){
			bodyAge = (int) (age / (score/75));
		}else{
			bodyAge = age;
		}
		if (bodyAge - age > 5) {
			bodyAge = age + 5;
		} else if (bodyAge - age < -5) {
			bodyAge = age - 5;
		}
		return bodyAge;
	}
	/**
	 * The level comes only from the caller's value and the gender's threshold table, not from any
	 * stored measurement.
	 */
	public int getHepaticAdiposeInfiltration(double kind) {
		if (gender == MALE) {
			return maleHepaticAdiposeInfiltration(kind);
		} else {
			return femaleHepaticAdiposeInfiltration(kind);
		}
	}
	/**获取肝脂肪浸润的字符串*/
	public String getHAIStr(double kind){
		int hepaticLevel = getHepaticAdiposeInfiltration(kind);
		// Multiplies by a float before concatenating, so level 3 becomes "30.0" and -1 becomes
		// "-10.0".
		return hepaticLevel*10f+"";
	}
	/**计算热量*/
	public static int getCalorie(float age, int gender) {
		if (gender == MALE) {
			if (age < 70) {
				return 2030;
			} else if (age >= 70 && age < 80) {
				return 2370;
			} else if (age >= 80 && age < 90) {
				return 2710;
			} else {
				return 3050;
			}
		} else {
			if (age < 55) {
				return 1520;
			} else if (age >= 55 && age < 60) {
				return 1680;
			} else if (age >= 60 && age < 65) {
				return 1830;
			} else {
				return 1980;
			}
		}
	}
	/**
	 * Female
	 * 女性肝脂肪浸润
	 * @return 女性肝脂肪浸润的等级
	 */
	@Override
	public int femaleHepaticAdiposeInfiltration(double kindness){
		// Each band includes its lower bound, so 13.0 gives 2 and 15.0 gives 3; -1 survives only
		// when kindness is NaN.
		int hepaticLevel = -1;
		if(kindness < 10.6){
			hepaticLevel = 0;
		}
		else if(10.6 <= kindness && kindness < 13.0){
			hepaticLevel = 1;
		}
		else if(13.0 <= kindness && kindness < 14.7){
			hepaticLevel = 2;
		}
		else if(14.7 <= kindness && kindness < 16.1){
			hepaticLevel = 3;
		}
		else if(16.1 <= kindness && kindness < 17.45){
			hepaticLevel = 4;
		}
		else if(17.45 <= kindness && kindness < 18.4){
			hepaticLevel = 5;
		}
		else if(18.4 <= kindness && kindness < 20.1){
			hepaticLevel = 6;
		}
		else if(20.1 <= kindness && kindness < 22.0){
			hepaticLevel = 7;
		}
		else if(22.0 <= kindness && kindness < 24.9){
			hepaticLevel = 8;
		}
		else if(kindness >= 24.9){
			hepaticLevel = 9;
		}
		return hepaticLevel;
	}
	/**
	 * These fractions match the bounds used by judgeWater, minWater and maxWater.
	 */
	public double getMaxWaterPercentage(){
		return 0.66;
	}
	public double getMinWaterPercentage(){
		return 0.54;
	}
	/**
	 * Female
	 * 根据体脂率判断女性脂肪
	 * @param pbf 体脂率
	 * @return
	 */
	public int judgeFemaleBodyFat(double pbf){
		// Both bounds are inclusive, so 0.18 and 0.28 give 2; NaN matches no branch and returns 0.
		int level = 0;
		double min = 0.18, max = 0.28;
		if(pbf>=min&&pbf<=max){
			level = femaleLevel2; //正常(达标)
		}else if(pbf<min){
            level = femaleLevel1; //低
		}else if(pbf>max){
            level = femaleLevel3; //高
		}
		return level;
	}
	
	/**
	 * Female
	 * 判断体重体型标准
	 * @param pbf 体脂率PBF
	 * @return 返回类型为在女性体重体型标准表中的序号（int）
	 */
	@Override
	public int judgeFemaleWeight(double pbf) {
		// Bands are half-open with the lower bound included, e.g. 0.2734 gives 4 and 0.29 gives 5;
		// NaN returns 0.
		int levelFemale = 0;
		if(pbf < 0.18){
			levelFemale = 1;  //标准偏瘦型
		}
		else if(0.18 <= pbf && pbf < 0.22){
			levelFemale = 2;  //标准型
		}
		else if(0.22 <= pbf && pbf < 0.26){
			levelFemale = 3;  //标准偏胖型
		}
		else if(0.26 <= pbf && pbf < 0.29){
			levelFemale = 4;  //普通肥胖型
		}
		else if(0.29 <= pbf && pbf < 0.35){
			levelFemale = 5;  //普通肥胖型
		}
		else if(0.35 <= pbf){
			levelFemale = 6;
		}
		return levelFemale;
	}
	/**
	 * Male
	 * 根据体脂率判断男性脂肪
	 * @param pbf 体脂率
	 * @return
	 */
	public int judgeMaleBodyFat(double pbf){
		// Both bounds are inclusive, so 0.1 and 0.2 give 2; NaN returns 0.
		int level = 0;
		double min = 0.1, max = 0.2;
		if(pbf>=min&&pbf<=max){
			level = maleLevel2; //正常(达标)
		}else if(pbf<min){
            level = maleLevel1; //低
		}else if(pbf>max){
            level = maleLevel3; //高
		}
		return level;
	}
	
	/**
	 * 判断内脏脂肪
	 * @param visceralFat 内脏脂肪值
	 * @return 以数字的形式表示 
	 */
	@Override
	public int judgeVisceralFat(double visceralFat){
		// Values below 0.5 and above 14 both give 3, as does NaN, while 0.5–14 inclusive gives 2.
		int level = 0;
		if(visceralFat < 0.5){
			level = 3;
		}else if(visceralFat >= 0.5 && visceralFat <= 14){
			level = 2;
		}else{
			level = 3;
		}
		return level;
	}
	/**
	 * Male
	 * 男性肝脂肪浸润
	 * @return 男性肝脂肪浸润的等级
	 */
	@Override
	public int maleHepaticAdiposeInfiltration(double kindness) {
		// Lower bounds are inclusive, so 15.0 gives 4 and 16.6 falls in the narrow 16.55–16.8 band
		// for 5; NaN leaves -1.
		int hepaticLevel = -1;
		if(kindness < 10){
			hepaticLevel = 0;
		}
		else if(10 <= kindness && kindness < 11.9){
			hepaticLevel = 1;
		}
		else if(11.9 <= kindness && kindness < 13.6){
			hepaticLevel = 2;
		}
		else if(13.6 <= kindness && kindness < 14.9){
			hepaticLevel = 3;
		}
		else if(14.9 <= kindness && kindness < 16.55){
			hepaticLevel = 4;
		}
		else if(16.55 <= kindness && kindness < 16.8){
			hepaticLevel = 5;
		}
		else if(16.8 <= kindness && kindness < 17.7){
			hepaticLevel = 6;
		}
		else if(17.7 <= kindness && kindness < 19.3){
			hepaticLevel = 7;
		}
		else if(19.3 <= kindness && kindness < 22.0){
			hepaticLevel = 8;
		}
		else if(kindness >= 22.0){
			hepaticLevel = 9;
		}
		return hepaticLevel;
	}

}
