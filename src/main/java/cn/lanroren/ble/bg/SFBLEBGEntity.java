/*
 * Holds a blood glucose reading in an inner class that needs an enclosing entity, as in
 * getInstance().new BloodGlucoseInfos().
 */
package cn.lanroren.ble.bg;

public class SFBLEBGEntity {

    private static SFBLEBGEntity instance = new SFBLEBGEntity();

    /**
     * 获取单例对象
     *
     */
    public static SFBLEBGEntity getInstance() {
        return instance;
    }

    public class BloodGlucoseInfos {
        private Double bloodGlucose;

        /**
         * Returns null until setBG runs, and unboxing that null into a double throws.
         */
        public Double getBG() {
            return bloodGlucose;
        }

        public void setBG(Double bg) {
            bloodGlucose = bg;
        }

    }
}
