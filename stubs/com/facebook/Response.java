// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.JsonGraphObject;

import org.json.JSONObject;

public class Response {
	public enum PagingDirection {
		NEXT
	}

	private final Request request;
	private final JSONObject answer;
	private final FacebookRequestError error;

	Response(Request request, JSONObject answer, FacebookRequestError error) {
		this.request = request;
		this.answer = answer;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return answer != null ? graphObjectClass.cast(new JsonGraphObject(answer)) : null;
	}

	/** The answer's paging.next is the Graph path of the next page. */
	public Request getRequestForPagedResults(PagingDirection direction) {
		JSONObject paging = answer != null ? answer.optJSONObject("paging") : null;
		String next = paging != null ? paging.optString("next", null) : null;
		return next != null ? new Request(request.session, next, null, HttpMethod.GET, null) : null;
	}
}
