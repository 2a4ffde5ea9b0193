/*
 * Declares the native entry points through which SHFacebook hands results back to the game: login,
 * friend listing, picture and link sharing and request sending each report through a DidFinish or
 * DidFailed pair.
 */
package com.dralerix.diguo.template;

/**
 * Bridge to the game's native side, which implements these methods and loads its own library.
 */
public class DDJni {
	/**
	 * expired is the token expiry in seconds since the epoch with a fraction: a login answered
	 * with expires 1500000000123 ms arrives here as 1500000000.123.
	 */
	public static native void nativeFbLoginDidFinish(String uid, String name, String avatarUrl, String gender, String accessToken, double expired);
	public static native void nativeFbLoginDidFailed(String error);
	public static native void nativeFbGetFriendsDidFinish(SHFacebook.SHFBFriend[] friends);
	public static native void nativeFbGetFriendsDidFailed(String error);
	public static native void nativeFbSharePictureDidFinish();
	public static native void nativeFbSharePictureDidFailed();
	public static native void nativeFbShareAppLinkDidFinish();
	public static native void nativeFbShareAppLinkDidFailed();
	public static native void nativeFbSendRequstDidFinish(String recipients);
	public static native void nativeFbSendRequstDidFailed(String error);
	public static native void nativeDidReceiveFacebookRequestData(String data);
}
