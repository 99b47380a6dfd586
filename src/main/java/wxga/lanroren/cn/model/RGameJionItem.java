/*
 * Holds one game entry of the join list, with four ints, four strings and two boolean flags, each
 * read and written through a plain getter and setter.
 */
package wxga.lanroren.cn.model;

public class RGameJionItem {

	private int iGPID;
	private int iCYSL;
	/**
	 * iSFBZ stores any int; 1 is the only value its comment gives a meaning, and an item built
	 * without setiSFBZ holds 0.
	 */
	private int iSFBZ;			//1:关闭
	/**
	 * The setter does not clamp iSLXZ to the range in its comment, so values such as 0 or 6 pass
	 * through unchanged, and a default-built item holds 0.
	 */
	private int iSLXZ;			//1~5
	private String sGNAME;
	private String sKHNC;
	private String sGDESC;
	private String sICON;
	private boolean bJRYZ;
	private boolean bRZBZ;
	public boolean getbJRYZ() {
		return bJRYZ;
	}
	public void setbJRYZ(boolean bJRYZ) {
		this.bJRYZ = bJRYZ;
	}
	public boolean getbRZBZ() {
		return bRZBZ;
	}
	public void setbRZBZ(boolean bRZBZ) {
		this.bRZBZ = bRZBZ;
	}
	public int getiGPID() {
		return iGPID;
	}
	public void setiGPID(int iGPID) {
		this.iGPID = iGPID;
	}
	public int getiCYSL() {
		return iCYSL;
	}
	public void setiCYSL(int iCYSL) {
		this.iCYSL = iCYSL;
	}
	public int getiSFBZ() {
		return iSFBZ;
	}
	public void setiSFBZ(int iSFBZ) {
		this.iSFBZ = iSFBZ;
	}
	public int getiSLXZ() {
		return iSLXZ;
	}
	public void setiSLXZ(int iSLXZ) {
		this.iSLXZ = iSLXZ;
	}
	public String getsGNAME() {
		return sGNAME;
	}
	public void setsGNAME(String sGNAME) {
		this.sGNAME = sGNAME;
	}
	public String getsKHNC() {
		return sKHNC;
	}
	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
	public String getsGDESC() {
		return sGDESC;
	}
	public void setsGDESC(String sGDESC) {
		this.sGDESC = sGDESC;
	}
	public String getsICON() {
		return sICON;
	}
	public void setsICON(String sICON) {
		this.sICON = sICON;
	}
	
}
