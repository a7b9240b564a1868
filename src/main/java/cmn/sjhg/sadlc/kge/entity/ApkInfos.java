/*
 * Plain holder for one APK file. FileUtil.getUnInstallApks and DownloadResume fill it, and
 * OutView's grid and AppUtil.installOneApk read it.
 */
package cmn.sjhg.sadlc.kge.entity;

import android.graphics.drawable.Drawable;

/**
 * A downloaded APK file and what its package says of itself.
 */
public class ApkInfos {
    /**
     * getUnInstallApks sets this to the entry's index in its list; DownloadResume leaves it at 0.
     */
    private int id;
    private String appName;
    private String packageName;
    /**
     * Null on entries built by DownloadResume, which sets only the name, package and path.
     */
    private Drawable icon;
    private String filePath;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
