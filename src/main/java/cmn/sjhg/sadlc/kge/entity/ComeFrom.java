/*
 * Maps each source code string used as a counting "source" to a constant, and toString returns
 * that code.
 */
package cmn.sjhg.sadlc.kge.entity;

public enum ComeFrom {
	UNKNOW("10"),
	INAPP("11"),
	OUTAPP("12"),
	EXIT("13"),
	WINDOW("14"),
	TRIGGER_REMIND("15"),
	TIMING_REMIND("16"),
	TIMING_PUSH("21"),
	FOLLOW_PUSH("22"),
	SHORTCUT("30");
	
	private String v;

	private ComeFrom(String v) {
		this.v = v;
	}
	
	/**
	 * Any string not listed, including null and "10", yields UNKNOW, so get(c.toString()) returns
	 * c for every constant.
	 */
	public static ComeFrom get(String v) {
		return "11".equals(v) ? INAPP : "12".equals(v) ? OUTAPP : "13".equals(v) ? EXIT : "14".equals(v) ? WINDOW : "15".equals(v) ? TRIGGER_REMIND : "16".equals(v) ? TIMING_REMIND
				: "21".equals(v) ? TIMING_PUSH : "22".equals(v) ? FOLLOW_PUSH  : "30".equals(v) ? SHORTCUT : UNKNOW;
	}

	@Override
	public String toString() {
		return v;
	}
}
