/*
 * Describes one dish record through scalar fields and two lists, CFList of component entries and
 * SCList of ingredient entries; Result is a boxed Boolean and may be null.
 */
package wxga.lanroren.cn.model;

import java.util.ArrayList;

public class DietNutritionData {

    public Boolean Result;

    public int Method;

    public String MCODE;

    public String CPBM;     //菜品编码

    public int CPID;        //菜品ID

    public String CPMC;     //菜品名称

    public String CPTP;     //菜品图片

    public float CPSL;      //制作数量

    public int SLDW;        //数量单位

    public String SLDW_Text;    //数量名称(文字)

    public float DWRL;          //单位热量

    public String CPGX;         //菜品功效

    public String CPZF;         //菜品做法

    /**
     * Both lists start null and are not created here, so readers must check for null before
     * iterating.
     */
    public ArrayList<DietNutritionCFListInfo> CFList;    //菜品成分信息队列

    public ArrayList<DietNutritionSCListInfo> SCList;    //菜品所需生产原料成分信息队列

    /**
     * DietNutritionCFListInfo is a non-static inner class, so it can only be constructed through
     * an existing DietNutritionData instance, unlike the static DietNutritionSCListInfo below.
     */
    public class DietNutritionCFListInfo {
        public float CFSL;              //成份数量

        public String SLDW_Text;        //数量单位(文字)

        public float CFSL_STD;          //标准数量

        public String CFLX_Text;        //成份类型（文字）
    }

    public static class DietNutritionSCListInfo {
        public String SCMC;             //生产用料名称

        public float SCSL;              //生产数量

        public int SLDW;                //数量单位

        public String SLDW_Text;        //数量单位(文字)
    }
}
