// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
// A request is answered on the main looper by the stand-in Graph server, FacebookServer.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	final Session session;
	final String graphPath;
	final Bundle parameters;
	final HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void executeAsync() {
		// Answered from FacebookServer on the main looper, with no network call.
		new Handler(Looper.getMainLooper()).post(() -> {
			Response response = FacebookServer.execute(this);
			if (callback != null) {
				callback.onCompleted(response);
			}
		});
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		new Request(session, "me", null, null, response -> callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response)).executeAsync();
	}

	/**
	 * Sends each request on its own, where the SDK sends them together as one batch.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}
}
