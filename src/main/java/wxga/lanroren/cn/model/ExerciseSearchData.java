/*
 * Holds a nullable Boolean Result, an int Method and a list of ExerciseSearchDataInfo entries,
 * each with public fields.
 */
package wxga.lanroren.cn.model;

import java.util.ArrayList;

public class ExerciseSearchData {

    public Boolean Result;

    public int Method;

    public ArrayList<ExerciseSearchDataInfo> Value;

    public static class ExerciseSearchDataInfo {
        public int YDID;

        public String YDMC;

        public float DWRL;

        public String SLDW;

        public String ICON;
    }
}
