/*
 * Wrapper holding a public list of DeviceDataInfos entries, each a set of public String fields
 * with a toString for logging.
 */
package wxga.lanroren.cn.model;

import java.util.ArrayList;

public class DeviceDataInfo {

    /**
     * Peripheral stays null until assigned, so callers that iterate it need to check for null
     * first.
     */
    public ArrayList<DeviceDataInfos> Peripheral;

    public static class DeviceDataInfos {
        public String nickName;       //设备昵称

        public String standardName;   //标准名称（Peripheral的标准名称）

        public String Address;      //绑定的MAC地址

        public String picName;        //图片

        public String category;       //类型

        public String bindDate;       //绑定时间

        /**
         * The output is labelled DeviceDataInfo rather than the nested class name, and a null
         * field prints as the text null inside its quotes.
         */
        @Override
        public String toString() {
            return "DeviceDataInfo{" +
                    "nickName='" + nickName + '\'' +
                    ", standardName='" + standardName + '\'' +
                    ", Address='" + Address + '\'' +
                    ", picName='" + picName + '\'' +
                    ", category='" + category + '\'' +
                    ", bindDate='" + bindDate + '\'' +
                    '}';
        }
    }


}
