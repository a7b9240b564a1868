/*
 * Holds one ad as RequestApi's parsers build it: JSON.toObject fills the fields from an ad object,
 * then the parser sets adType to "ts" or "ps". Of these fields, the shown counting code reads back
 * only token, which it copies into a CountModel. The class is a plain Serializable bean with a
 * getter and setter per field and no checks, so every value is stored exactly as given.
 */
package cmn.sjhg.sadlc.kge.entity;

import java.io.Serializable;

public class Model
implements Serializable {
    /**
     * This is a plain string, not a ComeFrom; the counting request takes its source from a
     * ComeFrom argument rather than from this field.
     */
    private String comefrom;
    /**
     * isInstall here and install below are separate fields with independent accessors, so setting
     * one never changes the other.
     */
    private String isInstall;
    private int positionFlag;
    /**
     * The parsers overwrite this after mapping, so a value carried in the ad JSON does not survive
     * parsing.
     */
    private String adType;
    private int install;
    private String appName;
    private String versionName;
    private String pkgName;
    /**
     * RequestApi.convert and dataCount copy this into each CountModel, making it the one field
     * that ties a counting record to this ad.
     */
    private String token;
    /**
     * The size is held as text rather than a number, and no parsing or unit conversion happens in
     * this class.
     */
    private String fileSize;
    private int adcodeid;
    private String adUrl;
    /**
     * On a new Model this long starts at 0 and stays 0 if never set, as does every int field,
     * while String fields start as null.
     */
    private long delayTime;
    private int iconColor;
    private int threadNumber;
    /**
     * These are three independent int slots, and nothing in the bean relates them to threadNumber
     * or to each other.
     */
    private int downProgress1;
    private int downProgress2;
    private int downProgress3;
    private String logo;
    private String imgUrl;
    private int downFlag;
    private int adappid;
    private String fileUrl;
    private String desc;
    private String clickUrl;
    private String installTime;

    public String getAdUrl() {
        return this.adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public long getDelayTime() {
        return this.delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public int getIconColor() {
        return this.iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getThreadNumber() {
        return this.threadNumber;
    }

    public void setThreadNumber(int threadNumber) {
        this.threadNumber = threadNumber;
    }

    public int getDownProgress1() {
        return this.downProgress1;
    }

    public void setDownProgress1(int downProgress1) {
        this.downProgress1 = downProgress1;
    }

    public int getDownProgress2() {
        return this.downProgress2;
    }

    public void setDownProgress2(int downProgress2) {
        this.downProgress2 = downProgress2;
    }

    public int getDownProgress3() {
        return this.downProgress3;
    }

    public void setDownProgress3(int downProgress3) {
        this.downProgress3 = downProgress3;
    }

    public String getIsInstall() {
        return this.isInstall;
    }

    public void setIsInstall(String isInstall) {
        this.isInstall = isInstall;
    }

    public String getComefrom() {
        return this.comefrom;
    }

    public void setComefrom(String comefrom) {
        this.comefrom = comefrom;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getAdappid() {
        return this.adappid;
    }

    public void setAdappid(int adappid) {
        this.adappid = adappid;
    }

    public int getDownFlag() {
        return this.downFlag;
    }

    public void setDownFlag(int downFlag) {
        this.downFlag = downFlag;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getAdcodeid() {
        return this.adcodeid;
    }

    public void setAdcodeid(int adcodeid) {
        this.adcodeid = adcodeid;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getPositionFlag() {
        return this.positionFlag;
    }

    public void setPositionFlag(int positionFlag) {
        this.positionFlag = positionFlag;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * The token is stored as given, so a null token reaches CountModel.setToken unchanged when
     * counts are built.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getInstall() {
        return this.install;
    }

    public void setInstall(int install) {
        this.install = install;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAdType() {
        return this.adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getInstallTime() {
        return this.installTime;
    }

    public void setInstallTime(String installTime) {
        this.installTime = installTime;
    }
}
