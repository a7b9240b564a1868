/*
 * Parses a JSON string into an instance of the given class, with a new Gson on every call.
 */
package cmn.sjhg.sadlc.kge.utils;

import com.google.gson.Gson;

public class JSON {

	public static <T> T toObject(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
