// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
// The active session lives as long as the process; the helper ties the Activity's callback to it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.activeSession == null || Session.activeSession.isClosed()) {
			Session.activeSession = new Session(activity);
		}
	}

	public void onResume() {
		Session.activeSession.addCallback(callback);
	}

	public void onPause() {
		Session.activeSession.removeCallback(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.activeSession.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves nothing; the SDK saves the session into outState.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
