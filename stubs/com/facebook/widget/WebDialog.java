// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
// The dialog's send posts the request to the stand-in Graph server at "me/" + action.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;

public class WebDialog extends AlertDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, Session session, String action, Bundle parameters, OnCompleteListener listener) {
		super(context);
		setTitle(action);
		// Send posts straight to me/ plus the action on FacebookServer, where the SDK dialog shows
		// a Facebook web page and the request is made there.
		setButton(BUTTON_POSITIVE, "Send", (dialog, which) -> new Request(session, "me/" + action, parameters, HttpMethod.POST, response -> {
			if (response.getError() != null) {
				listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
				return;
			}
			Bundle values = new Bundle();
			values.putString("request", (String) response.getGraphObjectAs(GraphObject.class).getProperty("id"));
			try {
				JSONArray to = new JSONArray(parameters.getString("to", "[]"));
				for (int i = 0; i < to.length(); ++i) {
					values.putString("to[" + i + "]", to.getString(i));
				}
			} catch (JSONException e) {
			}
			listener.onComplete(values, null);
		}).executeAsync());
		setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> cancel());
		setOnCancelListener(dialog -> listener.onComplete(null, new FacebookOperationCanceledException("Request was cancelled")));
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, action, parameters, listener);
		}
	}
}
