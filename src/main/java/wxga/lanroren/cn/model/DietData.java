/*
 * Three-level structure: DietData holds a date string and a list of DietDataInfo groups, and each
 * group holds its own list of DietDataInfos items.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DietData {

    public Boolean Result;

    public int Method;

    public String SSRQ;

    public ArrayList<DietDataInfo> Value;

    /**
     * Serializable so a group can be passed whole; its nested item class is Serializable too,
     * which the list field needs when the group is serialized.
     */
    public static class DietDataInfo implements Serializable{

        public int SSCB;                    //时间段ID

        public String SSCB_Text;            //时间段文字

        public ArrayList<DietDataInfos> Value;      //该时间段的菜品

        /**
         * DietDataInfos is an inner, non-static class, so each instance needs an enclosing
         * DietDataInfo, and serializing an item also writes that outer instance.
         */
        public class DietDataInfos implements Serializable{

            public int CPID;                //菜品ID

            public String CPMC;             //菜品名称

            public String CPTP;             //菜品图片

            public float DWRL;              //单位热量

            public int SLDW;                //数量单位

            public String SLDW_Text;        //数量单位(文字)

            public float SSRL;              //摄入的热量

            public int SSSL;                //摄入数量
        }

    }
}
