/*
 * Mutable bean grouping fields about the inviter, fields filled only for the task list, offline
 * game details and a selection flag. Every field has a plain getter and setter with no validation,
 * and the boolean accessors use the nonstandard names getisMyGame, isbSel and setbSel.
 */
package wxga.lanroren.cn.model;

public class GameInviteItem {
    private String sUID;                //邀请者UID
    private String sPHOTO;              //邀请者PHOTO
    private String sKHNC;               //邀请者名称
    /**
     * When not filled, sKHFZ and sKHBZ read null and iKHXB reads 0, so code on other paths must
     * not rely on them.
     */
    private String sKHFZ;               //被邀请者UID(只用于获取任务列表时使用)
    private String sKHBZ;               //被邀请者CODE(只用于获取任务列表时使用)
    private int iKHXB;                  //被邀请者性别(只用于获取任务列表时使用)
    private boolean isMyGame;           //是否有挑战任务进行中

    private String sGNAME;              //线下游戏 名称
    private String sGDESC;              //线下游戏 描述
    /**
     * iCYSL is an int count defaulting to 0 with no range check.
     */
    private int iCYSL;                  //线下游戏 参与数量
    /**
     * sQY1 and sQY2 are independent strings; nothing checks their format or that the start comes
     * before the end.
     */
    private String sQY1; 							//参与时间 的开始
    private String sQY2;             		//参与时间的结束

    /**
     * The field is named isbSel while its accessors are isbSel() and setbSel, so the getter shares
     * the field's name, which Java allows.
     */
    private boolean isbSel;             //判断是否选中的状态  选中为true 不选中为false   方便于选择好友

    public boolean isbSel() {
        return isbSel;
    }

    public void setbSel(boolean isbSel) {
        this.isbSel = isbSel;
    }

    public boolean getisMyGame() {
        return isMyGame;
    }

    public void setisMyGame(boolean isMyGame) {
        this.isMyGame = isMyGame;
    }

    public int getiCYSL() {
        return iCYSL;
    }

    public void setiCYSL(int iCYSL) {
        this.iCYSL = iCYSL;
    }

    public String getsGNAME() {
        return sGNAME;
    }

    public void setsGNAME(String sGNAME) {
        this.sGNAME = sGNAME;
    }

    public String getsGDESC() {
        return sGDESC;
    }

    public void setsGDESC(String sGDESC) {
        this.sGDESC = sGDESC;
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

    public String getsKHBZ() {
        return sKHBZ;
    }

    public void setsKHBZ(String sKHBZ) {
        this.sKHBZ = sKHBZ;
    }

    public String getsKHNC() {
        return sKHNC;
    }

    public void setsKHNC(String sKHNC) {
        this.sKHNC = sKHNC;
    }

    public String getsKHFZ() {
        return sKHFZ;
    }

    public void setsKHFZ(String sKHFZ) {
        this.sKHFZ = sKHFZ;
    }

    public String getsQY1() {
        return sQY1;
    }

    public void setsQY1(String sQY1) {
        this.sQY1 = sQY1;
    }

    public String getsQY2() {
        return sQY2;
    }

    public void setsQY2(String sQY2) {
        this.sQY2 = sQY2;
    }

    public int getiKHXB() {
        return iKHXB;
    }

    public void setiKHXB(int iKHXB) {
        this.iKHXB = iKHXB;
    }


}
