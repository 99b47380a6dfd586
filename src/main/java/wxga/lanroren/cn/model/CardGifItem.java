/*
 * Mutable holder of five String fields, each with a plain getter and setter; nothing is validated,
 * so every field is null until its setter runs and any value, including an empty string, is kept
 * exactly as given.
 */
package wxga.lanroren.cn.model;

public class CardGifItem {
    private String sGIFUrl;
    private String sICON;
    private String sYDL;
    private String sZYSX;
    private String sYDMC;

    public String getsGIFUrl() {
        return sGIFUrl;
    }

    public void setsGIFUrl(String sGIFUrl) {
        this.sGIFUrl = sGIFUrl;
    }

    public String getsICON() {
        return sICON;
    }

    public void setsICON(String sICON) {
        this.sICON = sICON;
    }

    public String getsYDL() {
        return sYDL;
    }

    public void setsYDL(String sYDL) {
        this.sYDL = sYDL;
    }

    public String getsZYSX() {
        return sZYSX;
    }

    public void setsZYSX(String sZYSX) {
        this.sZYSX = sZYSX;
    }

    public String getsYDMC() {
        return sYDMC;
    }

    public void setsYDMC(String sYDMC) {
        this.sYDMC = sYDMC;
    }


}
