/*
 * Carries five string fields for one points rule, each exposed through a getter and setter that
 * read or write the field as given, with no parsing, defaulting or validation.
 */
package wxga.lanroren.cn.model;

public class PointsRuleItem {

	private String sJFMC;
	private String sGZSM;
	private String sYHSM;
	private String sYHKS;
	private String sYHJS;

	public String getsJFMC() {
		return sJFMC;
	}

	/**
	 * The parameter shadows the field, so these setters must assign through this; without it the
	 * parameter would be assigned to itself and the field would stay null.
	 */
	public void setsJFMC(String sJFMC) {
		this.sJFMC = sJFMC;
	}

	public String getsGZSM() {
		return sGZSM;
	}

	public void setsGZSM(String sGZSM) {
		this.sGZSM = sGZSM;
	}

	public String getsYHSM() {
		return sYHSM;
	}

	public void setsYHSM(String sYHSM) {
		this.sYHSM = sYHSM;
	}

	public String getsYHKS() {
		return sYHKS;
	}

	public void setsYHKS(String sYHKS) {
		this.sYHKS = sYHKS;
	}

	public String getsYHJS() {
		return sYHJS;
	}

	public void setsYHJS(String sYHJS) {
		this.sYHJS = sYHJS;
	}

}
