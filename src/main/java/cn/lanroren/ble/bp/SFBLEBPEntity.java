/*
 * Holds one blood pressure reading, as three ints, in a non-static inner class, so instances come
 * from getInstance().new BloodPressureInfos().
 */
package cn.lanroren.ble.bp;

public class SFBLEBPEntity {

    /**
     * Built once when the class loads; getInstance returns this same object on every call.
     */
    private static SFBLEBPEntity instance = new SFBLEBPEntity();

    /**
     * 获取单例对象
     *
     */
    public static SFBLEBPEntity getInstance() {
        return instance;
    }

    public class BloodPressureInfos {

        /**
         * 收缩压(mmHg)
         */
        private int systolic;

        /**
         * 舒张压(mmHg)
         */
        private int diastolic;

        /**
         * 脉率(bpm)
         */
        private int pulseRate;


        /**
         * An unset value reads 0, and the setters store any int without a range check.
         */
        public int getSYS() {
            return systolic;
        }

        public void setSYS(int sys) {
            systolic = sys;
        }


        public int getDIA() {
            return diastolic;
        }

        public void setDIA(int dia) {
            diastolic = dia;
        }


        public int getPR() {
            return pulseRate;
        }

        public void setPR(int pr) {
            pulseRate = pr;
        }
    }
}
