/*
 * Serializable holder of a name, an int sjlx type code and a String isWhole flag; the fixed
 * serialVersionUID keeps stored instances readable as long as the fields stay compatible.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;

public class Subject implements Serializable {
	private static final long serialVersionUID = -8056441644729002427L;
	private String name;
	/**
	 * sjlx is not checked against the four codes in its comment, and it is 0 when unset.
	 */
	private int sjlx; // 1:单选;2:多选;3:简答;4:填空
	/**
	 * isWhole is a String, not a boolean, so callers must compare its text.
	 */
	private String isWhole; // 是否为全体学友，否：跳转到个人页面；是：不跳转
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSjlx() {
		return sjlx;
	}

	public void setSjlx(int sjlx) {
		this.sjlx = sjlx;
	}

	public String getIsWhole() {
		return isWhole;
	}

	public void setIsWhole(String isWhole) {
		this.isWhole = isWhole;
	}

}
