// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
