/*
 * Labels an ad as ts or ps; get maps null or any other string to UNKNOWN.
 */
package cmn.sjhg.sadlc.kge.entity;

public enum Type {
	TS("ts"),
	PS("ps"),
	UNKNOWN("unknown");
	
	String v;

	private Type(String v) {
		this.v = v;
	}
	
	public static Type get(String v) {
		return "ts".equals(v) ? TS : "ps".equals(v) ? PS : UNKNOWN;
	}
	
	@Override
	public String toString() {
		return v;
	}
}
