/*
 * Groups public-field holders for punch-card history. The outer type pairs an int iType with a
 * Value of type parameter T. The three nested static classes SSDK, YDDK and PZDK are shapes that T
 * can take, and two of them carry lists of their own nested ValueBean. No code here links a given
 * iType to a given T, so callers must keep the two consistent.
 */
package wxga.lanroren.cn.model;

import java.util.List;

/**
 * 打卡记录
 *
 * @param <T>
 */
public class PunchCardHistoryModel<T> {
	public int iType;
	public T Value;

	public static class SSDK {
		public boolean Result;

		public List<ValueBean> Value;

		public int SSCB;

		public String SSCB_Text;
		public String SSRQ;

		/**
		 * SSDK.ValueBean and YDDK.ValueBean are distinct types despite the shared name, so code
		 * outside must qualify which one it means.
		 */
		public static class ValueBean {
			public String CPMC;
			public int CPID;
			public String CPTP;
			public double DWRL;
			public double SSRL;

			public int SLDW;
			public int SSSL;

			public String SLDW_Text;

		}
	}

	/**
	 * 运动打卡
	 * 
	 *
	 */
	public static class YDDK {
		public String YDRQ;

		public List<ValueBean> Value;

		public static class ValueBean {
			public int YDID;
			public String YDMC;
			public String ICON;

			public double DWRL;
			public String SLDW;

			public double YDRL;
			public int YDSL;
		}
	}

	public static class PZDK {
		public String WBNR;
		public String DKSJ;
		public int DKFL;
		public boolean BJDK;

		public String DPSJ;
		public String DPRY;
		public String DKDP;
		public List<String> TPList;
		public int DKID;

	}

}
