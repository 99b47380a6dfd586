/*
 * Holds a Result flag, an int Method and a list of per-component entries; Result is a boxed
 * Boolean, so it can be null as well as true or false.
 */
package wxga.lanroren.cn.model;

import java.util.ArrayList;

public class DietAnalysisData {

    public Boolean Result;

    public int Method;

    public ArrayList<DietAnalysisDataInfo> Value;

    public static class DietAnalysisDataInfo {
        public int CFLX;            //成分类型

        public float CFSL;          //成分数量

        public String SLDW_Text;    //数量单位(文字)

        public float CFSL_STD;      //标准成分数量

        public String CFLX_Text;    //成分类型(文字)
    }
}
