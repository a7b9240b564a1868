package cmn.sjhg.sadlc.kge.view.gallery;

/**
 * Plain holder for one carousel picture. Strings stay null and mType stays 0 until their setters
 * run.
 */
public class Picture {

	/**
	 * 轮播图 id
	 */
	private String mId;
	/**
	 * 点击落地页地址
	 */
	private String mHref;
	/**
	 * 类型
	 */
	private int mType;

	/**
	 * 全屏地址
	 */
	private String mFull_href;

	private String mSrc;

	public String getmFull_href() {
		return mFull_href;
	}

	public void setmFull_href(String mFull_href) {
		this.mFull_href = mFull_href;
	}

	public String getmHref() {
		return mHref;
	}

	public void setmHref(String mHref) {
		this.mHref = mHref;
	}

	public String getmSrc() {
		return mSrc;
	}

	public void setmSrc(String mSrc) {
		this.mSrc = mSrc;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

}
