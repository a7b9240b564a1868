/*
 * Reads RequestApi.BASEURL at each call, so a change to it, such as the one Fixture makes, is seen
 * at once.
 */
package cmn.sjhg.sadlc.kge;

import cmn.sjhg.sadlc.kge.entity.RequestApi;

public class ParamsInit {

	/**
	 * The ad server's base address, RequestApi.BASEURL.
	 */
	public static String getUrl() {
		return RequestApi.BASEURL;
	}
}
