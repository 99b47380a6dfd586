/*
 * Holds one points record as four strings behind plain getters and setters; no value is parsed or
 * checked, so a null or non-numeric JFSL or LJJF passes through unchanged.
 */
package wxga.lanroren.cn.model;

public class PointsDetailItem {
	private String JFLX;
	private String JFSJ;
	private String JFSL;
	private String LJJF;

	public String getJFLX() {
		return JFLX;
	}

	public void setJFLX(String jFLX) {
		JFLX = jFLX;
	}

	public String getJFSL() {
		return JFSL;
	}

	public void setJFSL(String jFSL) {
		JFSL = jFSL;
	}

	public String getLJJF() {
		return LJJF;
	}

	public void setLJJF(String lJJF) {
		LJJF = lJJF;
	}

	public String getJFSJ() {
		return JFSJ;
	}

	public void setJFSJ(String jFSJ) {
		JFSJ = jFSJ;
	}

}
