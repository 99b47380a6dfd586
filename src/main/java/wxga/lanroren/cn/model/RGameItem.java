/*
 * Holds one game entry: five int fields, five string fields and four boolean flags. Each sits
 * behind a getter and setter that copy the value with no checks. Nothing here restricts iFLAG to
 * the two values its comment lists; any int is stored.
 */
package wxga.lanroren.cn.model;

/** 
 * @描述：
 * 	iGPID,
 * 	描述：游戏ID
 * 	iDWBH,
 * 	描述：游戏单位编号
 * 	iCYSL,
 * 	描述：游戏参与人数 
 * 	iFLAG,
 * 	描述：游戏类型 1：游戏;  2：插件
 * 	iSLXZ,
 * 	描述：游戏玩法分类
 *	sGNAME
 *	描述：游戏名称
 * 	sKHNC,
 * 	描述：团体名称
 * 	sGDESC，
 * 	描述：游戏简介
 *	sICON
 *	描述：游戏的图标地址
 *	sDWMC
 *	描述：  游戏的单位名称
 */
public class RGameItem {

	/**
	 * Ints default to 0, so an unset iGPID reads as 0 and an unset iFLAG matches neither 1 nor 2.
	 */
	private int iGPID;
	private int iDWBH;
	private int iCYSL;
	private int iFLAG;								//1:游戏;2:插件
	private int iSLXZ;
	private String sGNAME;
	private String sKHNC;
	private String sGDESC;
	private String sICON;
	private String sDWMC;
	private boolean bJRYZ;							// 游戏是否需要加入验证
	private boolean bSELF;							// 游戏创建人是否自己
	private boolean bRZBZ;							// 学友是否认证标识
	/**
	 * bChecked is not listed in the class header, and it is written only through setbChecked; as a
	 * primitive it reads false until then.
	 */
	private boolean bChecked;

	public void setbChecked(boolean bChecked) {
		this.bChecked = bChecked;
	}

	public boolean getbChecked() {
		return bChecked;
	}

	/**
	 * Boolean readers here use the get prefix, as in getbSELF(), rather than is, so callers and
	 * any name-based mapping must use these exact names.
	 */
	public boolean getbSELF() {
		return bSELF;
	}

	public void setbSELF(boolean bSELF) {
		this.bSELF = bSELF;
	}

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

	public int getiDWBH() {
		return iDWBH;
	}

	public void setiDWBH(int iDWBH) {
		this.iDWBH = iDWBH;
	}

	public int getiCYSL() {
		return iCYSL;
	}

	public void setiCYSL(int iCYSL) {
		this.iCYSL = iCYSL;
	}

	public int getiFLAG() {
		return iFLAG;
	}

	public void setiFLAG(int iFLAG) {
		this.iFLAG = iFLAG;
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

	public String getsDWMC() {
		return sDWMC;
	}

	public void setsDWMC(String sDWMC) {
		this.sDWMC = sDWMC;
	}

}
