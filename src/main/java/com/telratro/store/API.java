/*
 * Fetches store data over HTTP and turns the JSON replies into LowApplication objects. Each public
 * method builds query parameters with a request name, the device language and any arguments.
 * sendRequest then takes the base URL from the "store.api.url" system property, falling back to
 * Constants.API_URL, and returns the body from the shared WebClient.
 */
package com.telratro.store;

import com.telratro.store.utils.UrlParams;
import com.telratro.store.utils.WebClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class API {

	/**
	 * Read once when the class loads, so a later change of device language is not seen until the
	 * process restarts.
	 */
	private static final String LOCALE = Locale.getDefault().getLanguage();

	private static WebClient mClient = new WebClient();
	
	private static String sendRequest(UrlParams params) throws Exception {
		String url = params.getUrl(System.getProperty("store.api.url", Constants.API_URL));
		return mClient.get(url);
	}

	public static LowApplication getAppDetails(int id) throws Exception {
		UrlParams params = new UrlParams();
		params.put("r", "getAppDetails");
		params.put("l", LOCALE);
		params.put("id", String.valueOf(id));
		
		String response = sendRequest(params);
		JSONObject json = new JSONObject(response);
		
		return LowApplication.getFromJSON(json);
	}
	
	public static List<LowApplication> getAppList() throws Exception {
		List<LowApplication> result = new ArrayList<LowApplication>();
		
		UrlParams params = new UrlParams();
		params.put("r", "getAppList");
		params.put("l", LOCALE);
		
		String response = sendRequest(params);
		// The reply must be a JSON array; one malformed element throws and the whole call fails,
		// with no partial list returned.
		JSONArray array = new JSONArray(response);
		for(int i=0;i<array.length();i++) {
			JSONObject json = array.getJSONObject(i);
			LowApplication app = LowApplication.getFromJSON(json);
			result.add(app);
		}
		
		return result;
	}
	
}
