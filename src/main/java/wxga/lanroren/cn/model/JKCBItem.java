/*
 * Mutable holder of five String fields, each with a getter and setter that store and return the
 * value unchanged, with no validation.
 */
package wxga.lanroren.cn.model;

public class JKCBItem {
    private String ID;
    private String CSFL;
    private String NRBT;
    private String NRZY;
    private String FMTP;

    public String getID() {
        return ID;
    }

    /**
     * Setters assign without this. because each parameter differs from its field only in letter
     * case, such as iD and ID.
     */
    public void setID(String iD) {
        ID = iD;
    }

    public String getCSFL() {
        return CSFL;
    }

    public void setCSFL(String cSFL) {
        CSFL = cSFL;
    }

    public String getNRBT() {
        return NRBT;
    }

    public void setNRBT(String nRBT) {
        NRBT = nRBT;
    }

    public String getNRZY() {
        return NRZY;
    }

    public void setNRZY(String nRZY) {
        NRZY = nRZY;
    }

    public String getFMTP() {
        return FMTP;
    }

    public void setFMTP(String fMTP) {
        FMTP = fMTP;
    }
}
