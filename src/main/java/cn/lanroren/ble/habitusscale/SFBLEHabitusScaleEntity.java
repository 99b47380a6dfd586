/*
 * Data holders for a body composition scale. UserInfo carries the age, sex and height passed with
 * GetScaleData, and ScalesInfo carries the results delivered through onGetScaleData. Both are
 * non-static inner classes of an eagerly built singleton, so instances come from calls such as
 * getInstance().new ScalesInfo(). ScalesInfo pairs many measures with low and high bounds. Each
 * field has one getter and one setter, and nothing here computes, validates or orders the values.
 */
package cn.lanroren.ble.habitusscale;

public class SFBLEHabitusScaleEntity {

    /**
     * Built at class load; getInstance returns this one object, which also serves as the outer
     * instance for UserInfo and ScalesInfo.
     */
    private static SFBLEHabitusScaleEntity instance = new SFBLEHabitusScaleEntity();

    /**
     * 获取单例对象
     *
     */
    public static SFBLEHabitusScaleEntity getInstance() {

        return instance;
    }

    /**
     * Personal data needed alongside the MAC address in GetScaleData. Fields marked required are
     * not enforced, so an unset age or sex reads 0 and an unset height reads 0.0.
     */
    public class UserInfo {

        /**
         * 用户年龄 int 必需
         */
        private int age;

        /**
         * 0 女,1男 int 必需
         */
        private int sex;

        /**
         * 身高cm 必需 double
         */
        private double height;

        public int getiAge() {
            return age;
        }

        public void setiAge(int age) {
            this.age = age;
        }


        /**
         * sex is meant to be 0 for female and 1 for male, but any other int is stored unchecked.
         */
        public int getiSex() {
            return sex;
        }

        public void setiSex(int sex) {
            this.sex = sex;
        }


        /**
         * Height is a double in centimetres, so setdHeight(172.5) keeps the half centimetre,
         * unlike the int height in the bracelet parameters.
         */
        public double getdHeight() {
            return height;
        }

        public void setdHeight(double height) {
            this.height = height;
        }
    }

    /**
     * One measurement result. Each value has its own field, so related figures such as weight, BMI
     * and their bounds are never recalculated from one another, and whoever fills the object must
     * set each one.
     */
    public class ScalesInfo {

        /**
         * FFM 去脂体重 double
         */
        private double fatFreeMass;

        /**
         * SBLX 体型 int
         */
        private int bodyType;

        /**
         * WEI 体重 double
         */
        private double weight;

        /**
         * BMI 体质指数 double
         */
        private double bmi;

        /**
         * BMR 基础代谢量 double
         */
        private double bmr;

        /**
         * PBF 体脂率 double
         */
        private double bodyFatPercent;

        /**
         * BFM体脂肪重 double
         */
        private double bodyFatMass;

        /**
         * SLM 骨骼肌含量 double
         */
        private double skeletalLeanMass;

        /**
         * PBW标准体重 double
         */
        private double predictedBodyWeight;

        /**
         * TBW体水分含量 double
         */
        private double totalBodyWater;

        /**
         * BONE 体骨重 double
         */
        private double boneMass;

        /**
         * SCF 皮下脂肪℅ double
         */
        private double subcutaneousFatCoefficient;

        /**
         * VL 内脏脂肪等级 double
         */
        private double visceralLevel;

        /**
         * VFA 内脏脂肪面积 double
         */
        private double visceralFatArea;

        /**
         * AMB去脂体重 double
         */
        private double ambientBodyMass;

        /**
         * SMM 骨骼肌重 double
         */
        private double skeletalMuscleMass;

        /**
         * MINE 无机盐含量 double
         */
        private double mineralContent;

        /**
         * PROT 蛋白质含量 double
         */
        private double protein;

        /**
         * SCORE 评分 int
         */
        private int score;

        /**
         * PBF_L 标准体脂下限 double
         */
        private double pbfLow;

        /**
         * PBF_H 标准体脂上限 double
         */
        private double pbfHigh;

        /**
         * BFM_L 标准脂肪肌重下限 double
         */
        private double bodyFatMassLow;

        /**
         * BFM_H 标准脂肪肌重上限 double
         */
        private double bodyFatMassHigh;

        /**
         * BMI下限 double
         */
        private double bmiLow;

        /**
         * BMI上限 double
         */
        private double bmiHigh;

        /**
         * SMM下限 double
         */
        private double skeletalMuscleLow;

        /**
         * SMM 上限 double
         */
        private double skeletalMuscleHigh;

        /**
         * C_BFW 脂肪重 double
         */
        private double bodyFatWeightCoefficient;

        /**
         * SLM_STA 标准骨骼肌重
         */
        private double slmStandard;
        /**
         * BW 标准体重,参考体重
         */
        private double bodyWeight;

        /**
         * BW_H 标准体重,参考体重 上限
         */
        private double bodyWeightHigh;
        /**
         * BW_L 标准体重,参考体重 下限
         */
        private double bodyWeightLow;

        /**
         * 去脂体重
         */
        private double ffbw;

        /**
         * FFBW_H 去脂体重上限
         */
        private double ffbwHigh;

        /**
         * FFBW_L 去脂体重下限
         */
        private double ffbwLow;

        /**
         * GW肌肉重
         */
        private double gw;

        /**
         * SLM_H 骨骼肌上限
         */
        private double slmHigh;

        /**
         * SLM_L 骨骼肌下限
         */
        private double slmLow;

        /**
         * PROT_H 蛋白质含量上限
         */
        private double protHigh;

        /**
         * PROT_L 蛋白质含量下限
         */
        private double protLow;

        /**
         * TBW_H 体水分含量上限
         */
        private double tbwHigh;

        /**
         * TBW_L 体水分含量下限
         */
        private double tbwLow;

        /**
         * SW 皮下脂肪重
         */
        private double sw;

        /**
         * SW_H 皮下脂肪重上限
         */
        private double swHigh;

        /**
         * SW_L 皮下脂肪重下限
         */
        private double swLow;

        /**
         * FFM, AMB and FFBW read three separate fields that are all described as fat-free mass, so
         * they can hold different values. Setter parameter names differ from the fields, so no
         * this. prefix is needed.
         */
        public double getFFM() {
            return fatFreeMass;
        }

        public void setFFM(double dblFFM) {
            fatFreeMass = dblFFM;
        }


        /**
         * bodyType and score are the only int fields in ScalesInfo; every other measure is a
         * double.
         */
        public int getSBLX() {
            return bodyType;
        }

        public void setSBLX(int iSBLX) {
            bodyType = iSBLX;
        }


        public double getWEI() {
            return weight;
        }

        public void setWEI(double dblWEI) {
            weight = dblWEI;
        }


        /**
         * BMI is stored, not computed from weight and height, so setWEI(70) leaves getBMI at
         * whatever was set, or 0.0 if nothing was.
         */
        public double getBMI() {
            return bmi;
        }

        public void setBMI(double dblBMI) {
            bmi = dblBMI;
        }


        public double getBMR() {
            return bmr;
        }

        public void setBMR(double dblBMR) {
            bmr = dblBMR;
        }


        public double getPBF() {
            return bodyFatPercent;
        }

        public void setPBF(double dblPBF) {
            bodyFatPercent = dblPBF;
        }


        public double getBFM() {
            return bodyFatMass;
        }

        public void setBFM(double dblBFM) {
            bodyFatMass = dblBFM;
        }


        /**
         * SLM, SMM and SLM_STA are three separate fields, and the SLM bounds and SMM bounds
         * further down are separate pairs as well.
         */
        public double getSLM() {
            return skeletalLeanMass;
        }

        public void setSLM(double dblSLM) {
            skeletalLeanMass = dblSLM;
        }


        public double getPBW() {
            return predictedBodyWeight;
        }

        public void setPBW(double dblPBW) {
            predictedBodyWeight = dblPBW;
        }


        public double getTBW() {
            return totalBodyWater;
        }

        public void setTBW(double dblTBW) {
            totalBodyWater = dblTBW;
        }


        public double getBONE() {
            return boneMass;
        }

        public void setBONE(double dblBONE) {
            boneMass = dblBONE;
        }


        public double getSCF() {
            return subcutaneousFatCoefficient;
        }

        public void setSCF(double dblSCF) {
            subcutaneousFatCoefficient = dblSCF;
        }


        /**
         * VL is a double even though it is described as a level, so fractional values are kept.
         */
        public double getVL() {
            return visceralLevel;
        }

        public void setVL(double dblVL) {
            visceralLevel = dblVL;
        }


        public double getVFA() {
            return visceralFatArea;
        }

        public void setVFA(double dblVFA) {
            visceralFatArea = dblVFA;
        }


        /**
         * AMB is independent of FFM and FFBW despite the shared description.
         */
        public double getAMB() {
            return ambientBodyMass;
        }

        public void setAMB(double dblAMB) {
            ambientBodyMass = dblAMB;
        }


        public double getSMM() {
            return skeletalMuscleMass;
        }

        public void setSMM(double dblSMM) {
            skeletalMuscleMass = dblSMM;
        }

        public double getMINE() {
            return mineralContent;
        }

        public void setMINE(double dblMINE) {
            mineralContent = dblMINE;
        }

        public double getPROT() {
            return protein;
        }

        public void setPROT(double dblPROT) {
            protein = dblPROT;
        }

        /**
         * Low and high bounds are stored independently; nothing checks that BMI_L is not above
         * BMI_H or that BMI lies between them.
         */
        public double getBMI_L() {
            return bmiLow;
        }

        public void setBMI_L(double dblBMI_L) {
            bmiLow = dblBMI_L;
        }


        public double getBMI_H() {
            return bmiHigh;
        }

        public void setBMI_H(double dblBMI_H) {
            bmiHigh = dblBMI_H;
        }


        public double getSMM_L() {
            return skeletalMuscleLow;
        }

        public void setSMM_L(double dblSMM_L) {
            skeletalMuscleLow = dblSMM_L;
        }


        public double getSMM_H() {
            return skeletalMuscleHigh;
        }

        public void setSMM_H(double dblSMM_H) {
            skeletalMuscleHigh = dblSMM_H;
        }


        /**
         * C_BFW is its own field, not derived from BFM or PBF.
         */
        public double getC_BFW() {
            return bodyFatWeightCoefficient;
        }

        public void setC_BFW(double fC_BFW) {
            bodyFatWeightCoefficient = fC_BFW;
        }


        /**
         * The PBF bounds and the BFM bounds further down follow the same rule: low and high values
         * stored without any check.
         */
        public double getPBF_L() {
            return pbfLow;
        }

        public void setPBF_L(double dblPBF_L) {
            pbfLow = dblPBF_L;
        }


        public double getPBF_H() {
            return pbfHigh;
        }

        public void setPBF_H(double dblPBF_H) {
            pbfHigh = dblPBF_H;
        }

        /**
         * SLM_STA has no low or high pair of its own; SLM_H and SLM_L further down are unrelated
         * fields.
         */
        public double getSLM_STA() {
            return slmStandard;
        }

        public void setSLM_STA(double dlbSTAN) {
            slmStandard = dlbSTAN;
        }


        /**
         * score is an int, so a fractional score must be rounded before setSCORE.
         */
        public int getSCORE() {
            return score;
        }

        public void setSCORE(int iSCORE) {
            score = iSCORE;
        }

        public double getBFM_H() {
            return bodyFatMassHigh;
        }

        public void setBFM_H(double dblBFM_H) {
            bodyFatMassHigh = dblBFM_H;
        }


        public double getBFM_L() {
            return bodyFatMassLow;
        }

        public void setBFM_L(double dblBFM_L) {
            bodyFatMassLow = dblBFM_L;
        }
        /**
         * BW and its bounds are separate from PBW, although both are described as standard weight,
         * and each must be set on its own.
         */
        public double getBW() {
            return bodyWeight;
        }

        public void setBW(double dblBW) {
            bodyWeight = dblBW;
        }


        public double getBW_H() {
            return bodyWeightHigh;
        }

        public void setBW_H(double dblBW_H) {
            bodyWeightHigh = dblBW_H;
        }


        public double getBW_L() {
            return bodyWeightLow;
        }

        public void setBW_L(double dblBW_L) {
            bodyWeightLow = dblBW_L;
        }

        /**
         * FFBW and its two bounds form a trio like BW, and an unset bound reads 0.0 rather than
         * marking a missing value.
         */
        public double getFFBW() {
            return ffbw;
        }

        public void setFFBW(double dblFFBW) {
            ffbw = dblFFBW;
        }


        public double getFFBW_H() {
            return ffbwHigh;
        }

        public void setFFBW_H(double dblFFBW_H) {
            ffbwHigh = dblFFBW_H;
        }


        public double getFFBW_L() {
            return ffbwLow;
        }

        public void setFFBW_L(double dblFFBW_L) {
            ffbwLow = dblFFBW_L;
        }


        /**
         * GW is a standalone value with no bounds.
         */
        public double getGW() {
            return gw;
        }

        public void setGW(double dblGW) {
            gw = dblGW;
        }


        /**
         * SLM_H and SLM_L are separate from SMM_L and SMM_H, and nothing links either pair to a
         * measured value.
         */
        public double getSLM_H() {
            return slmHigh;
        }

        public void setSLM_H(double dblSLM_H) {
            slmHigh = dblSLM_H;
        }


        public double getSLM_L() {
            return slmLow;
        }

        public void setSLM_L(double dblSLM_L) {
            slmLow = dblSLM_L;
        }


        /**
         * The PROT, TBW and SW bound pairs follow the same pattern: plain stored numbers with no
         * order check.
         */
        public double getPROT_H() {
            return protHigh;
        }

        public void setPROT_H(double dblPROT_H) {
            protHigh = dblPROT_H;
        }


        public double getPROT_L() {
            return protLow;
        }

        public void setPROT_L(double dblPROT_L) {
            protLow = dblPROT_L;
        }


        public double getTBW_H() {
            return tbwHigh;
        }

        public void setTBW_H(double dblTBW_H) {
            tbwHigh = dblTBW_H;
        }


        public double getTBW_L() {
            return tbwLow;
        }

        public void setTBW_L(double dblTBW_L) {
            tbwLow = dblTBW_L;
        }

        /**
         * SW is separate from SCF, though both concern subcutaneous fat, so setting one leaves the
         * other unchanged.
         */
        public double getSW() {
            return sw;
        }

        public void setSW(double dblSW) {
            sw = dblSW;
        }


        public double getSW_H() {
            return swHigh;
        }

        public void setSW_H(double dblSW_H) {
            swHigh = dblSW_H;
        }


        public double getSW_L() {
            return swLow;
        }

        /**
         * An unset SW_L reads 0.0, as does every other double field here.
         */
        public void setSW_L(double dblSW_L) {
            swLow = dblSW_L;
        }
    }
}
