/*
 * Mutable bean of six strings, two ints and a selection flag, each with a plain getter and setter
 * and no validation.
 */
package wxga.lanroren.cn.model;

public class FriendsItem {
    /**
     * The String fields start null until their setters run, and each keeps any value given.
     */
    private String sUID;
    private String sPHOTO;
    private String sKHNC;
    /**
     * iKHXB and iZBXJL are primitives that default to 0, so an unset value reads the same as a
     * stored 0.
     */
    private int iKHXB;
    private String sTJSJ;
    private String sQY;
    private int iZBXJL;
    private String sKHBZ;
    /**
     * bSel does not depend on any other field; it starts false and changes only through setbSel.
     */
    private boolean bSel;       //判断是否选中


    public boolean isbSel() {
        return bSel;
    }

    public void setbSel(boolean bSel) {
        this.bSel = bSel;
    }

    public String getsUID() {
        return sUID;
    }

    public void setsUID(String sUID) {
        this.sUID = sUID;
    }

    public String getsPHOTO() {
        return sPHOTO;
    }

    public void setsPHOTO(String sPHOTO) {
        this.sPHOTO = sPHOTO;
    }

    public int getiKHXB() {
        return iKHXB;
    }

    public void setiKHXB(int iKHXB) {
        this.iKHXB = iKHXB;
    }

    public String getsKHNC() {
        return sKHNC;
    }

    public void setsKHNC(String sKHNC) {
        this.sKHNC = sKHNC;
    }

    public String getsTJSJ() {
        return sTJSJ;
    }

    public void setsTJSJ(String sTJSJ) {
        this.sTJSJ = sTJSJ;
    }

    public String getsQY() {
        return sQY;
    }

    public void setsQY(String sQY) {
        this.sQY = sQY;
    }

    public int getiZBXJL() {
        return iZBXJL;
    }

    public void setiZBXJL(int iZBXJL) {
        this.iZBXJL = iZBXJL;
    }

    public String getsKHBZ() {
        return sKHBZ;
    }

    public void setsKHBZ(String sKHBZ) {
        this.sKHBZ = sKHBZ;
    }
}
