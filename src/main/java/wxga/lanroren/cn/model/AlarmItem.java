/*
 * Plain mutable bean of two int fields and four String fields, each with its own getter and setter
 * and no validation or conversion, so the String fields stay null until set and the ints read 0.
 */
package wxga.lanroren.cn.model;

public class AlarmItem {

    private int TXID;
    private int TXLX;
    /**
     * TXSJ, TXZQ and GXSJ are kept as raw strings; nothing here parses them or checks their
     * format.
     */
    private String TXSJ;
    private String TXZQ;
    private String TXNR;
    private String GXSJ;

    public int getTXID() {
        return TXID;
    }

    public void setTXID(int TXID) {
        this.TXID = TXID;
    }

    public int getTXLX() {
        return TXLX;
    }

    public void setTXLX(int TXLX) {
        this.TXLX = TXLX;
    }

    public String getTXNR() {
        return TXNR;
    }

    public void setTXNR(String TXNR) {
        this.TXNR = TXNR;
    }

    public String getTXZQ() {
        return TXZQ;
    }

    public void setTXZQ(String TXZQ) {
        this.TXZQ = TXZQ;
    }

    public String getTXSJ() {
        return TXSJ;
    }

    public void setTXSJ(String TXSJ) {
        this.TXSJ = TXSJ;
    }

    public String getGXSJ() {
        return GXSJ;
    }

    public void setGXSJ(String GXSJ) {
        this.GXSJ = GXSJ;
    }
}
