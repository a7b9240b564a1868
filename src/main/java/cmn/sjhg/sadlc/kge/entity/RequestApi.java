/*
 * Parses ad-server JSON replies into Model objects and posts counting events back to the server.
 * The parsers accept only a reply whose code is 100 and which carries remark and time, tag each
 * Model as ts or ps, and return null on any problem instead of throwing. All counting calls funnel
 * into dataCount(List, boolean), which wraps the records with CommonInfo's common parameters and
 * queues a POST through RequestVolleryHelper. The parameter helpers turn those same common
 * parameters into string maps.
 */
package cmn.sjhg.sadlc.kge.entity;

import android.text.TextUtils;
import android.util.Log;

import cmn.sjhg.sadlc.kge.CommonInfo;
import cmn.sjhg.sadlc.kge.ParamsInit;
import cmn.sjhg.sadlc.kge.helper.RequestVolleryHelper;
import cmn.sjhg.sadlc.kge.utils.ConvertJson;
import cmn.sjhg.sadlc.kge.utils.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestApi {
	private static final String TAG = "RequestApi";

	public static String BASEURL = "http://api.adserver.example";
	public static String URL_TS_IMAGE = "/ts/image";
	public static String URL_TS_ICON = "/ts/list_icons";
	public static String URL_PS_INFO = "/ps/info";
	public static String URL_DATA_COUNT = "/data/count";
	
	/**
	 * This is built once when the class loads, so assigning BASEURL later does not change it;
	 * counting posts use ParamsInit.getUrl() instead of BASEURL.
	 */
	public static String URL_AD_INIT = BASEURL + "/app/init";

	public static String URL_TEST_WEATHER = "http://api.openweathermap.org/data/2.5/weather?q=London,uk";

	public final static String PHONE = "Xiaomi";
	public final static String packName = "cmn.sjhg.sadlc.kge.";
	public final static String versionCode = "V2.2.9";


	/**
	 * Each common value is converted with "" + value, so a null value becomes the text "null" and
	 * a number becomes its decimal text.
	 */
	public static Map<String, String> getStrCommonParams() {
		Map<String, String> strParams = new HashMap<String, String>();
		Map<String, Object> params = getCommonParams();
		for(String key : params.keySet()) {
			strParams.put(key, "" + params.get(key));
		}

		return strParams;
	}

	public static Map<String, String> getStrCommonParamsRequest(ComeFrom comeFrom) {
		Map<String, String> strParams = new HashMap<String, String>();
		Map<String, Object> params = getCommonParams();
		for(String key : params.keySet()) {
			strParams.put(key, "" + params.get(key));
		}
		// The source is added after the copy, so it overwrites any "source" key from the common
		// parameters; ComeFrom.INAPP, for example, puts "11".
		strParams.put("source", comeFrom.toString());
		return strParams;
	}

	public static Map<String, Object> getCommonParams() {
		return CommonInfo.getCommonParams();
	}

	public static List<Model> parseIconInfo(String response) {
		if (TextUtils.isEmpty(response))
			return null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt("code");
			// required fields; a missing one is treated as a format error
			jsonObject.getString("remark");
			jsonObject.getLong("time");
			// Only code 100 counts as success, and any other code returns null even when the body
			// holds ads.
			if (100 != code) {
				Log.e("parseIconInfo","code!=100");
				return null;
			}
			// optJSONObject returns null when body is absent or not an object, and the has call
			// then throws a NullPointerException that the catch below turns into a null result.
			JSONObject bodyObject = jsonObject.optJSONObject("body");
			if (!bodyObject.has("ads")) {
				Log.w(TAG, "ads is empty.");
				return null;
			}
			JSONArray adsArray = bodyObject.optJSONArray("ads");
			if (adsArray == null || adsArray.length() == 0) {
				Log.w(TAG, "ads is empty.");
				return null;
			}
			List<Model> list = new ArrayList<Model>();
			for (int i = 0; i < adsArray.length(); i++) {
				// An entry that is not an object, or a mapping that yields null, throws inside the
				// loop, and the catch then discards the whole list, not just that entry.
				Model model = JSON.toObject(adsArray.optJSONObject(i).toString(), Model.class);
				model.setAdType(Type.TS.toString());
				list.add(model);
			}
			return list;
		} catch (Exception e) {
			Log.e("parseIconInfo","error");
			return null;
		}
	}

	/**
	 * This runs the same checks and gives the same result as parseIconInfo; only the logging
	 * differs, and here a rejected code is logged together with remark and time.
	 */
	public static List<Model> parseTsInfo(String response) {
		if (TextUtils.isEmpty(response)) {
			Log.w(TAG, "response body is emtpy.");
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt("code");
			String remark = jsonObject.getString("remark");
			long time = jsonObject.getLong("time");
			if (100 != code) {
				Log.w(TAG, "response code = " + code + ", remark = " + remark + ", time = " + time);
				return null;
			}
			JSONObject bodyObject = jsonObject.optJSONObject("body");
			if (!bodyObject.has("ads")) {
				Log.w(TAG, "ads is empty.");
				return null;
			}
			JSONArray adsArray = bodyObject.optJSONArray("ads");
			if (adsArray == null || adsArray.length() == 0) {
				Log.w(TAG, "ads is empty.");
				return null;
			}
			List<Model> list = new ArrayList<Model>();
			for (int i = 0; i < adsArray.length(); i++) {
				Model model = JSON.toObject(adsArray.optJSONObject(i).toString(), Model.class);
				model.setAdType(Type.TS.toString());
				list.add(model);
			}
			return list;
		} catch (Exception e) {
			Log.w(TAG, "response format exception. ");
			return null;
		}
	}

	public static Model parsePsInfo(String response) {
		if (TextUtils.isEmpty(response)) {
			Log.w(TAG, "response body is emtpy.");
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt("code");
			String remark = jsonObject.getString("remark");
			long time = jsonObject.getLong("time");
			if (100 != code) {
				Log.w(TAG, "response code = " + code + ", remark = " + remark + ", time = " + time);
				return null;
			}
			// getString returns the body object's JSON text, which JSON.toObject maps into one
			// Model; a null mapping is returned as null without the ps tag.
			String data = jsonObject.getString("body");
			Model model = JSON.toObject(data, Model.class);
			if (null != model) {
				model.setAdType(Type.PS.toString());
			}
			return model;
		} catch (Exception e) {
			Log.w(TAG, "response format exception. ");
			return null;
		}
	}

	/**
	 * Builds one record from the ad's token, the count type and the ad type, leaving source unset,
	 * unlike dataCount(Model, ...).
	 */
	private static CountModel convert(Model ad, CountType count_type, Type ad_type) {
		CountModel count = new CountModel();
		count.setAdType(ad_type.toString());
		count.setToken(ad.getToken());
		count.setCountType(count_type.toString());
		return count;
	}

	/**
	 * Returns null, not an empty list, for null or empty input, and otherwise returns one record
	 * per ad in the same order.
	 */
	public static List<CountModel> convert(List<Model> ads, CountType count_type, Type ad_type) {
		if (null == ads || ads.isEmpty()) {
			return null;
		}
		List<CountModel> datas = new ArrayList<CountModel>();
		for (int i = 0; i < ads.size(); i++) {
			datas.add(convert(ads.get(i), count_type, ad_type));
		}
		return datas;
	}

	/**
	 * Builds one record with source set from comeFrom, so TIMING_PUSH gives "21", and sends it on
	 * its own.
	 */
	public static void dataCount(Model model, CountType count_type, Type ad_type, ComeFrom comeFrom) {		
		CountModel count = new CountModel();
		count.setAdType(ad_type.toString());
		count.setToken(model.getToken());
		count.setCountType(count_type.toString());
		count.setSource(comeFrom.toString());
		RequestApi.dataCount(count);
	}

	public static void dataCount(CountModel data) {
		List<CountModel> datas = new ArrayList<CountModel>();
		datas.add(data);
		dataCount(datas, true);
	}

	public static void dataCount(List<CountModel> datas) {
		dataCount(datas, true);
	}

	/**
	 * Nothing is sent for null or empty datas, although the common parameters are fetched first;
	 * the body has the shape {"common": common, "data": datas}.
	 */
	public static void dataCount(List<CountModel> datas, boolean fromDb) {
		Map<String, Object> common = CommonInfo.getCommonParams();
		if (null == datas || datas.isEmpty()) {
			return;
		}

		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("common", common);
		requestBody.put("data", datas);
		try {
			String dataJson = ConvertJson.map2json(requestBody);
			// Both listeners ignore their input, so neither a reply nor a failure reaches the
			// caller, and a lost count is simply dropped.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					ParamsInit.getUrl() + URL_DATA_COUNT, dataJson,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// do nothing.
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			jsonRequest.setShouldCache(true);
			// Tagging with the path lets all pending counting requests be cancelled together
			// through Volley's tag-based cancelAll.
			jsonRequest.setTag(URL_DATA_COUNT);
			RequestVolleryHelper.addHttpRequest(jsonRequest);
		} catch (Exception e) {
			// Exceptions from map2json or from building the request are only logged, so dataCount
			// never throws them.
			Log.e(TAG, "", e);
		}
	}
}
