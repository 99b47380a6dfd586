/*
 * Mutable bean for one contest entry with ids, names, dates, counts and status flags. Each field
 * has a plain getter and setter, the booleans use get-prefixed getters, and no field is checked or
 * kept consistent with another.
 */
package wxga.lanroren.cn.model;

public class GameItem {


    private int iBSID;                      //比赛ID
    private String sBSMC;                   //比赛名称
    private String sBSJJ;                   //比赛简介
    /**
     * iBSLX and iBSZT take the small codes listed in their field notes, but setters accept any
     * int, so out-of-range values are stored without error.
     */
    private int iBSLX;                      //比赛类型；0：有比赛；1：发起的比赛；2：参与的比赛
    private int iZJF;
    /**
     * iCJRS and iRSXZ are never compared here; code that admits participants must check the limit
     * itself.
     */
    private int iCJRS;                      //参加人数
    private int iRSXZ;                      //人数限制
    private boolean bSELF;                  //是否自己
    private String sFQKHNC;
    /**
     * sKSRQ and sJSRQ are raw strings; no date parsing or start-before-end check happens here.
     */
    private String sKSRQ;			//开始时间
    private String sJSRQ;
    private String sPHOTO;
    private String sSJSM;                   //设计说明 挑战赛介绍
    private int iCJBZ;
    private int iBSZT;                      //比赛状态标志：0：未开始；1：进行中；2：已结束
    /**
     * bGFBZ is a boolean, so the 0 and 1 in its note correspond to false and true.
     */
    private boolean bGFBZ;                  //是否为官方标志 如果为 0 表示自由赛  1表示官方赛
		/**
		 * bRunGame starts false and changes only through setbRunGame.
		 */
		private boolean    	bRunGame;   //自己是否在比赛中 默认为false 表示不在比赛中 如果在比赛中为true

    public boolean getbRunGame() {
        return bRunGame;
    }

    public void setbRunGame(boolean bRunGame) {
        this.bRunGame = bRunGame;
    }

    public String getsKSRQ() {
        return sKSRQ;
    }

    public void setsKSRQ(String sKSRQ) {
        this.sKSRQ = sKSRQ;
    }

    public String getsJSRQ() {
        return sJSRQ;
    }

    public void setsJSRQ(String sJSRQ) {
        this.sJSRQ = sJSRQ;
    }

    public String getsBSMC() {
        return sBSMC;
    }

    public void setsBSMC(String sBSMC) {
        this.sBSMC = sBSMC;
    }

    public int getiBSID() {
        return iBSID;
    }

    public void setiBSID(int iBSID) {
        this.iBSID = iBSID;
    }

    public String getsSJSM() {
        return sSJSM;
    }

    public void setsSJSM(String sSJSM) {
        this.sSJSM = sSJSM;
    }

    public int getiBSLX() {
        return iBSLX;
    }

    public void setiBSLX(int iBSLX) {
        this.iBSLX = iBSLX;
    }

    public int getiZJF() {
        return iZJF;
    }

    public void setiZJF(int iZJF) {
        this.iZJF = iZJF;
    }

    public boolean getbSELF() {
        return bSELF;
    }

    public void setbSELF(boolean bSELF) {
        this.bSELF = bSELF;
    }

    public int getiCJRS() {
        return iCJRS;
    }

    public void setiCJRS(int iCJRS) {
        this.iCJRS = iCJRS;
    }


    /**
     * iCJBZ, like iZJF, is a raw int with no range check.
     */
    public int getiCJBZ() {
        return iCJBZ;
    }

    public void setiCJBZ(int iCJBZ) {
        this.iCJBZ = iCJBZ;
    }

    public String getsFQKHNC() {
        return sFQKHNC;
    }

    public void setsFQKHNC(String sFQKHNC) {
        this.sFQKHNC = sFQKHNC;
    }

    public int getiRSXZ() {
        return iRSXZ;
    }

    public void setiRSXZ(int iRSXZ) {
        this.iRSXZ = iRSXZ;
    }

    public String getsBSJJ() {
        return sBSJJ;
    }

    public void setsBSJJ(String sBSJJ) {
        this.sBSJJ = sBSJJ;
    }

    public String getsPHOTO() {
        return sPHOTO;
    }

    public void setsPHOTO(String sPHOTO) {
        this.sPHOTO = sPHOTO;
    }

    public boolean getbGFBZ() {
        return bGFBZ;
    }

    public void setbGFBZ(boolean bGFBZ) {
        this.bGFBZ = bGFBZ;
    }

    public int getiBSZT() {
        return iBSZT;
    }

    public void setiBSZT(int iBSZT) {
        this.iBSZT = iBSZT;
    }
}
