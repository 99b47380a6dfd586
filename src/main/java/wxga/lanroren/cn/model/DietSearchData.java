/*
 * Result wrapper with a nullable Boolean Result, an int Method and a list of DietSearchDataInfo
 * entries holding public fields.
 */
package wxga.lanroren.cn.model;

import java.util.ArrayList;

public class DietSearchData {

    public Boolean Result;

    public int Method;

    public ArrayList<DietSearchDataInfo> Value;

    public static class DietSearchDataInfo {
        public int CPID;

        public String CPMC;

        public String CPTP;

        public float DWRL;

        public int SLDW;

        public String SLDW_Text;
    }
}
