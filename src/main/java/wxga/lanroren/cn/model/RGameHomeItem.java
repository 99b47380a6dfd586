/*
 * Holds one entry of a member list, with five strings and three boolean flags behind getters and
 * setters. It implements Serializable, so an instance can be written out whole. With no
 * serialVersionUID declared, the JVM derives one from the class shape, and adding or removing
 * fields changes it.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;

/** 
 * @Description:   学友列表
 * 
 * @param sUID,描述：帖子发送者ID
				sTJSJ,
				描述：添加时间
				sKHNC,
				描述：发帖人名称
				sPHOTO,
				描述：用户头像URL地址
				sKHQY
				描述：用户区域		
 */
public class RGameHomeItem implements Serializable{
	private String sPHOTO;
	private String sUID;
	private String sKHNC;
	private String sKHQY;
	private String sTJSJ;
	/**
	 * bJoin, bGLBZ and isbSel are primitive booleans, so each starts false until its setter runs.
	 */
	private boolean bJoin;
	private boolean bGLBZ;
	/**
	 * This flag's accessors are isbSel() and setbSel(), unlike bJoin and bGLBZ, which use
	 * get-prefixed readers, so callers must use these exact names.
	 */
	private boolean isbSel ;
	
	public boolean getbJoin() {
		return bJoin;
	}

	public void setbJoin(boolean bJoin) {
		this.bJoin = bJoin;
	}

	public void setsTJSJ(String sTJSJ) {
		this.sTJSJ = sTJSJ;
	}
	
	public String getsTJSJ() {
		return sTJSJ;
	}

	public boolean isbSel() {
		return isbSel;
	}

	public void setbSel(boolean isbSel) {
		this.isbSel = isbSel;
	}

	public boolean getbGLBZ() {
		return bGLBZ;
	}

	public void setbGLBZ(boolean bGLBZ) {
		this.bGLBZ = bGLBZ;
	}

	public String getsUID() {
		return sUID;
	}

	public void setsUID(String sUID) {
		this.sUID = sUID;
	}
	
	public String getsKHNC() {
		return sKHNC;
	}

	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}

	
	public String getsPHOTO() {
		return sPHOTO;
	}

	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	
	public String getsKHQY() {
		return sKHQY;
	}

	public void setsKHQY(String sKHQY) {
		this.sKHQY = sKHQY;
	}
}
