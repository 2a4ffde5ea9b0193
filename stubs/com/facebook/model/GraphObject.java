// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String propertyName);
}
