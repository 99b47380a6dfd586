/*
 * Holds a date string YDRQ and a list of ExerciseDataInfo entries; only the nested entry class is
 * Serializable, so entries can be serialized on their own but the outer wrapper cannot.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ExerciseData {

    public Boolean Result;

    public int Method;

    public String YDRQ;

    public ArrayList<ExerciseDataInfo> Value;

    public static class ExerciseDataInfo implements Serializable{

        public int YDID;            //运动ID

        public String YDMC;         //运动名称

        public int YDSL;            //运动数量

        public float DWRL;          //单位热量

        public float YDRL;          //运动热量

        public String SLDW;         //数量单位

        public String ICON;         //运动图片
    }
}
