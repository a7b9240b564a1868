/*
 * A Serializable bean of the four strings of one counted action, with no behavior of its own;
 * every field is null until set.
 */
package cmn.sjhg.sadlc.kge.entity;

import java.io.Serializable;

/**
 * One counted action sent to the server's /data/count and kept in the action table.
 */
public class CountModel
implements Serializable {
    private String adType;
    private String token;
    private String countType;
    private String source;

    public String getAdType() {
        return this.adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCountType() {
        return this.countType;
    }

    public void setCountType(String countType) {
        this.countType = countType;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
