/*
 * Mutable bean of four strings and two ints, each with a plain getter and setter and no
 * validation.
 */
package wxga.lanroren.cn.model;

public class GameCommentItem {
    private String sPHOTO;
    private String sKHNC;
    /**
     * sPLSJ is kept as a raw string; no format is parsed or checked here.
     */
    private String sPLSJ;
    private String sPLNR;
    /**
     * iPLID and iKHXB are primitive ints defaulting to 0, so a missing value cannot be told apart
     * from a real 0.
     */
    private int iPLID;
    private int iKHXB;

    public String getsPHOTO() {
        return sPHOTO;
    }

    public void setsPHOTO(String sPHOTO) {
        this.sPHOTO = sPHOTO;
    }

    public String getsKHNC() {
        return sKHNC;
    }

    public void setsKHNC(String sKHNC) {
        this.sKHNC = sKHNC;
    }

    public String getsPLSJ() {
        return sPLSJ;
    }

    public void setsPLSJ(String sPLSJ) {
        this.sPLSJ = sPLSJ;
    }

    public String getsPLNR() {
        return sPLNR;
    }

    public void setsPLNR(String sPLNR) {
        this.sPLNR = sPLNR;
    }

    public int getiPLID() {
        return iPLID;
    }

    public void setiPLID(int iPLID) {
        this.iPLID = iPLID;
    }

    public int getiKHXB() {
        return iKHXB;
    }

    public void setiKHXB(int iKHXB) {
        this.iKHXB = iKHXB;
    }


}
