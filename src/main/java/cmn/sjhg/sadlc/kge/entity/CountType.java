/*
 * Names the counting events, and toString yields the lowercase string that RequestApi stores as
 * each record's count type.
 */
package cmn.sjhg.sadlc.kge.entity;

public enum CountType {
    SHOW("show"),
    CLICK("click"),
    DOWNLOAD("download"),
    INSTALL("install"),
    UNINSTALL("uninstall");

    private String v;

    private CountType(String v) {
        this.v = v;
    }

    @Override
    public String toString() {
        return v;
    }
}
