/*
 * Builds a fresh HashMap on each call holding the SDK version, Build.MODEL and
 * Build.VERSION.RELEASE, so callers may add their own keys without touching other requests.
 */
package cmn.sjhg.sadlc.kge;

import android.os.Build;

import cmn.sjhg.sadlc.kge.entity.RequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters sent with every request: the SDK's version and the device's model and Android
 * version. No device identifiers.
 */
public class CommonInfo {

	public static Map<String, Object> getCommonParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("version", RequestApi.versionCode);
		params.put("model", Build.MODEL);
		params.put("osVersion", Build.VERSION.RELEASE);
		return params;
	}
}
