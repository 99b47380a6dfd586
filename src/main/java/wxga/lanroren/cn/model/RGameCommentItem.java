/*
 * Holds one post entry: four string fields and an int id, each read and written only through a
 * matching getter and setter pair.
 */
package wxga.lanroren.cn.model;

/**
 * @Description:
 * @param sZTNR,
				描述：主题内容
				sKHNC,
				描述：发帖人名称
				iGTID,
				描述：帖子ID
				sFTSJ,
				描述：发帖时间
				sPHOTO
				描述：用户头像URL地址
 */
public class RGameCommentItem {
	private String sPHOTO;
	private String sKHNC;
	private String sFTSJ;
	private String sZTNR;
	/**
	 * iGTID is a primitive int, so an item that never has setiGTID called reports 0 rather than
	 * null.
	 */
	private int iGTID;
	public String getsPHOTO() {
		return sPHOTO;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	public String getsKHNC() {
		return sKHNC;
	}
	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
	public String getsFTSJ() {
		return sFTSJ;
	}
	public void setsFTSJ(String sFTSJ) {
		this.sFTSJ = sFTSJ;
	}
	public String getsZTNR() {
		return sZTNR;
	}
	public void setsZTNR(String sZTNR) {
		this.sZTNR = sZTNR;
	}
	public int getiGTID() {
		return iGTID;
	}
	public void setiGTID(int iGTID) {
		this.iGTID = iGTID;
	}
	
	
}
