// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
// The login screen is started for result; its answer comes back through onActivityResult with the
// extras "access_token", "expires" (ms since the epoch) and "permissions" (those granted).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	static final String LOGIN_ACTION = "com.facebook.LOGIN";
	static final int LOGIN_REQUEST_CODE = 0xface;
	static Session activeSession;

	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Date expirationDate;

	Session(Context context) {
		String id = null;
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			id = metaData != null ? metaData.getString("com.facebook.sdk.ApplicationId") : null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		applicationId = id;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * allowLoginUI is ignored and a login screen is always started; in the SDK, false opens only
	 * from a cached token and shows no screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session(activity);
		activeSession.openForRead(new OpenRequest(activity).setCallback(callback));
		return activeSession;
	}

	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		setState(SessionState.OPENING, null);
		startLogin(openRequest.activity, new ArrayList<String>());
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: new permissions can only be requested for an open session.");
		}
		startLogin(newPermissionsRequest.activity, new ArrayList<String>(newPermissionsRequest.permissions));
	}

	private void startLogin(Activity activity, ArrayList<String> permissions) {
		Intent intent = new Intent(LOGIN_ACTION).putExtra("application_id", applicationId).putStringArrayListExtra("permissions", permissions);
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE) {
			return;
		}
		String token = data != null ? data.getStringExtra("access_token") : null;
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			expirationDate = new Date(data.getLongExtra("expires", 0));
			ArrayList<String> granted = data.getStringArrayListExtra("permissions");
			if (granted != null) {
				permissions.addAll(granted);
			}
			setState(isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
		} else {
			setState(state == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : state, new FacebookOperationCanceledException("Login was cancelled"));
		}
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		// Callbacks run at once on the calling thread, where the SDK posts state changes to a
		// Handler.
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CLOSED;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED, null);
	}
}
