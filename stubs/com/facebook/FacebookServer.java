// Stand-in for Facebook's Graph server, which can't be reached here: JSON objects by path, kept in memory.
package com.facebook;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookServer {
	private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
	private static long lastId = 100000000000L;

	public static void put(String path, JSONObject object) {
		objects.put(path, object);
	}

	public static JSONObject get(String path) {
		return objects.get(path);
	}

	/**
	 * Answers from memory with no network call, unlike the Graph API; a POST stores its parameters
	 * under a new id and appends them to the path's data list.
	 */
	static Response execute(Request request) {
		String path = request.graphPath;
		if (request.session == null || !request.session.isOpened()) {
			return new Response(request, null, new FacebookRequestError("Session is not open"));
		}
		try {
			if (request.httpMethod == HttpMethod.POST) {
				JSONObject posted = new JSONObject();
				for (String key : request.parameters.keySet()) {
					Object value = request.parameters.get(key);
					posted.put(key, value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : value);
				}
				String id = String.valueOf(++lastId);
				posted.put("id", id);
				objects.put(id, posted);
				JSONObject target = objects.get(path);
				if (target == null) {
					objects.put(path, target = new JSONObject());
				}
				JSONArray data = target.optJSONArray("data");
				if (data == null) {
					target.put("data", data = new JSONArray());
				}
				data.put(posted);
				return new Response(request, new JSONObject().put("id", id), null);
			}
			JSONObject found = objects.get(path);
			if (found == null) {
				return new Response(request, null, new FacebookRequestError("Nothing at " + path));
			}
			if (request.httpMethod == HttpMethod.DELETE) {
				objects.remove(path);
				return new Response(request, new JSONObject().put("success", true), null);
			}
			return new Response(request, found, null);
		} catch (JSONException e) {
			return new Response(request, null, new FacebookRequestError(e.getMessage()));
		}
	}
}
