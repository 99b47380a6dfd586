/*
 * Serializable mutable bean of five strings, two ints and one boolean flag, each with a plain
 * getter and setter and no validation.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;

public class ChatItem implements Serializable {

    /**
     * The explicit serialVersionUID keeps the serialized form compatible across builds; changing
     * it breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = -8808690043860278476L;

    private String UID;
    /**
     * MSGID and TZLX are primitives that default to 0, so an unset value cannot be told apart from
     * a real 0.
     */
    private int MSGID;
    private String PHOTO;
    /**
     * SFBZ is a primitive boolean, so it reads false until set, and its getter uses the isX form
     * rather than getX.
     */
    private boolean SFBZ;
    private int TZLX;
    private String TZCS;
    private String TZNR;
    private String TZSJ;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public int getMSGID() {
        return MSGID;
    }

    public void setMSGID(int MSGID) {
        this.MSGID = MSGID;
    }

    public String getPHOTO() {
        return PHOTO;
    }

    public void setPHOTO(String PHOTO) {
        this.PHOTO = PHOTO;
    }

    public boolean isSFBZ() {
        return SFBZ;
    }

    public void setSFBZ(boolean SFBZ) {
        this.SFBZ = SFBZ;
    }

    public int getTZLX() {
        return TZLX;
    }

    public void setTZLX(int TZLX) {
        this.TZLX = TZLX;
    }

    public String getTZCS() {
        return TZCS;
    }

    public void setTZCS(String TZCS) {
        this.TZCS = TZCS;
    }

    public String getTZNR() {
        return TZNR;
    }

    public void setTZNR(String TZNR) {
        this.TZNR = TZNR;
    }

    public String getTZSJ() {
        return TZSJ;
    }

    public void setTZSJ(String TZSJ) {
        this.TZSJ = TZSJ;
    }
}
