/*
 * Holds one task record of two strings and a boolean, exposed through getters and setters; bRWWC
 * starts false until setbRWWC runs.
 */
package wxga.lanroren.cn.model;

public class TaskHistoryItem {
	private String sRWMC;
	private String sYDRQ;
	private boolean bRWWC;
	public String getsYDRQ() {
		return sYDRQ;
	}

	public void setsYDRQ(String sYDRQ) {
		this.sYDRQ = sYDRQ;
	}

	public String getsRWMC() {
		return sRWMC;
	}

	public void setsRWMC(String sRWMC) {
		this.sRWMC = sRWMC;
	}

	public boolean isbRWWC() {
		return bRWWC;
	}

	public void setbRWWC(boolean bRWWC) {
		this.bRWWC = bRWWC;
	}

}
