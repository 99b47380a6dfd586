/*
 * Mutable holder of two strings, a byte array and a boolean selection flag, each with a plain
 * getter and setter.
 */
package wxga.lanroren.cn.model;

public class ContactItem {
    private String LXXM;
    private String LSSJ;
    private byte[] PCODE;
    private boolean SELECT;

    public String getLXXM() {
        return LXXM;
    }

    public void setLXXM(String lXXM) {
        LXXM = lXXM;
    }

    public String getLSSJ() {
        return LSSJ;
    }

    public void setLSSJ(String lSSJ) {
        LSSJ = lSSJ;
    }

    public byte[] getPCODE() {
        return PCODE;
    }

    /**
     * The array reference is stored and returned as is, so later changes the caller makes to that
     * array show through getPCODE.
     */
    public void setPCODE(byte[] pCODE) {
        PCODE = pCODE;
    }

    public boolean isSELECT() {
        return SELECT;
    }

    public void setSELECT(boolean sELECT) {
        SELECT = sELECT;
    }
}
