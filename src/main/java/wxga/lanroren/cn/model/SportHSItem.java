/*
 * Holds one record of three int counters, a double and two strings, each behind a plain getter and
 * setter.
 */
package wxga.lanroren.cn.model;

public class SportHSItem {
	private int	iBXJL;								//步行距离
	private int	iSJBS;								//实际步数
	/**
	 * WCBFB is stored as given; no code here computes it from the int fields, so whoever sets it
	 * must keep it in line with them.
	 */
	private double WCBFB;							//完成百分比
	private String sCLSJ;							//处理时间
	private int	iMBBS;
	private String sCLSJ_D;
	public int getiBXJL() {
		return iBXJL;
	}
	public void setiBXJL(int iBXJL) {
		this.iBXJL = iBXJL;
	}
	public int getiSJBS() {
		return iSJBS;
	}
	public void setiSJBS(int iSJBS) {
		this.iSJBS = iSJBS;
	}
	public double getWCBFB() {
		return WCBFB;
	}
	public void setWCBFB(double WCBFB) {
		this.WCBFB = WCBFB;
	}
	public String getsCLSJ() {
		return sCLSJ;
	}
	public void setsCLSJ(String sCLSJ) {
		this.sCLSJ = sCLSJ;
	}
	public int getiMBBS() {
		return iMBBS;
	}
	public void setiMBBS(int iMBBS) {
		this.iMBBS = iMBBS;
	}
	public String getsCLSJ_D() {
		return sCLSJ_D;
	}
	public void setsCLSJ_D(String sCLSJ_D) {
		this.sCLSJ_D = sCLSJ_D;
	}
	
	

}
