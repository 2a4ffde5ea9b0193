// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook;

public enum SessionState {
	/**
	 * This stub lacks the SDK's CREATED_TOKEN_LOADED state.
	 */
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
