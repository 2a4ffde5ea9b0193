/*
 * Replaces each DDJni native with a method that appends one line to calls: the event name, then
 * its arguments joined by spaces, so a test compares whole call sequences as string lists. calls
 * is static, so GameActivityTest clears it in start and after each check.
 */
package com.dralerix.diguo.template;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's native side in tests: records each call DDJni gets, with its arguments. */
@Implements(DDJni.class)
public class ShadowDDJni {
	static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void nativeFbLoginDidFinish(String uid, String name, String avatarUrl, String gender, String accessToken, double expired) {
		// expired is printed by Java's double formatting, so an expiry of 1500000000.123 seconds
		// reads 1500000000.123.
		calls.add("loginFinish " + uid + " " + name + " " + avatarUrl + " " + gender + " " + accessToken + " " + expired);
	}

	@Implementation
	protected static void nativeFbLoginDidFailed(String error) {
		calls.add("loginFailed " + error);
	}

	@Implementation
	protected static void nativeFbGetFriendsDidFinish(SHFacebook.SHFBFriend[] friends) {
		// All friends go into one entry, each after a space as uid,installed,iOS,Android,devices;
		// devices is printed by its toString, and null when absent.
		String text = "friendsFinish";
		for (SHFacebook.SHFBFriend friend : friends) {
			text += " " + friend.uid + "," + friend.bInstalled + "," + friend.bIOS + "," + friend.bAndroid + "," + friend.devices;
		}
		calls.add(text);
	}

	@Implementation
	protected static void nativeFbGetFriendsDidFailed(String error) {
		calls.add("friendsFailed " + error);
	}

	@Implementation
	protected static void nativeFbSharePictureDidFinish() {
		calls.add("pictureFinish");
	}

	@Implementation
	protected static void nativeFbSharePictureDidFailed() {
		calls.add("pictureFailed");
	}

	@Implementation
	protected static void nativeFbShareAppLinkDidFinish() {
		calls.add("linkFinish");
	}

	@Implementation
	protected static void nativeFbShareAppLinkDidFailed() {
		calls.add("linkFailed");
	}

	@Implementation
	protected static void nativeFbSendRequstDidFinish(String recipients) {
		calls.add("requestFinish " + recipients);
	}

	@Implementation
	protected static void nativeFbSendRequstDidFailed(String error) {
		calls.add("requestFailed " + error);
	}

	@Implementation
	protected static void nativeDidReceiveFacebookRequestData(String data) {
		calls.add("requestData " + data);
	}
}
