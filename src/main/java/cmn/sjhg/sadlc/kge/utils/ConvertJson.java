/*
 * Turns a map into a JSON object string, with a new Gson on every call.
 */
package cmn.sjhg.sadlc.kge.utils;

import com.google.gson.Gson;

import java.util.Map;

public class ConvertJson {

	public static String map2json(Map<String, Object> map) {
		return new Gson().toJson(map);
	}
}
