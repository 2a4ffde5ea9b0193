// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
