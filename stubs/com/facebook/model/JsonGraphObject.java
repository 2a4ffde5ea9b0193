// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
// A Graph answer read through the model interfaces.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonGraphObject implements GraphUser, GraphMultiResult {
	private final JSONObject json;

	public JsonGraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getUsername() {
		return json.optString("username", null);
	}

	public GraphObjectList<GraphObject> getData() {
		JSONArray data = json.optJSONArray("data");
		if (data == null) {
			return null;
		}
		GraphObjectList<GraphObject> list = new GraphObjectList<GraphObject>();
		for (int i = 0; i < data.length(); ++i) {
			list.add(new JsonGraphObject(data.optJSONObject(i)));
		}
		return list;
	}
}
