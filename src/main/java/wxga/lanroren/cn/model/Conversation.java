/*
 * Serializable mutable bean of four strings and four ints, each with a plain getter and setter and
 * no validation.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;

public class Conversation implements Serializable {

    /**
     * The fixed serialVersionUID ties the serialized layout to this value; keep it unchanged while
     * the fields stay compatible, or stored instances will fail to deserialize.
     */
    private static final long serialVersionUID = 3248386867389590076L;
    private String UID;
    private String KHNC;
    private String PHOTO;
    /**
     * KHXB is a raw int with no range check, so its meaning rests on the code that fills it.
     */
    private int KHXB;
    private String ZHSJ;
    private String ZHNR;
    /**
     * WDSL and CHATCOUNT are independent ints; nothing here keeps them in step or rejects negative
     * values, so callers must maintain any relation between them.
     */
    private int WDSL;
    private int CHATCOUNT;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getKHNC() {
        return KHNC;
    }

    public void setKHNC(String KHNC) {
        this.KHNC = KHNC;
    }

    public String getPHOTO() {
        return PHOTO;
    }

    public void setPHOTO(String PHOTO) {
        this.PHOTO = PHOTO;
    }

    public int getKHXB() {
        return KHXB;
    }

    public void setKHXB(int KHXB) {
        this.KHXB = KHXB;
    }

    public String getZHSJ() {
        return ZHSJ;
    }

    public void setZHSJ(String ZHSJ) {
        this.ZHSJ = ZHSJ;
    }

    public String getZHNR() {
        return ZHNR;
    }

    public void setZHNR(String ZHNR) {
        this.ZHNR = ZHNR;
    }

    public int getWDSL() {
        return WDSL;
    }

    public void setWDSL(int WDSL) {
        this.WDSL = WDSL;
    }

    public int getCHATCOUNT() {
        return CHATCOUNT;
    }

    public void setCHATCOUNT(int CHATCOUNT) {
        this.CHATCOUNT = CHATCOUNT;
    }
}
