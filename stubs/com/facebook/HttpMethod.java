// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
