// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getUsername();
}
