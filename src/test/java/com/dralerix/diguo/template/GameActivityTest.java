/*
 * Robolectric tests that run GameActivity and drive SHFacebook and SHWeixin as the game would,
 * checking what reaches the native side. ShadowDDJni records each native call as a string,
 * FacebookServer answers Graph requests from memory, and answerLogin plays the login screen by
 * answering the Intent the Activity started. Graph answers and status callbacks run on the main
 * looper, so assertCalls idles it before comparing the recorded calls.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.FacebookServer;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDDJni.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private final SHFacebook facebook = SHFacebook.getInstance();

	@Before
	public void start() throws Exception {
		// Clears the INSTANCE field of both singletons by reflection so the Activity's onCreate
		// builds them afresh and no flag such as loginWithPublicPermission carries over between
		// tests.
		for (Class<?> singleton : new Class<?>[] { SHFacebook.class, SHWeixin.class }) {
			Field instance = singleton.getDeclaredField("INSTANCE");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The active session is static and outlives a test; closing it makes the Facebook helper
		// create a new one in onCreate, so each test starts in CREATED.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		ShadowDDJni.calls.clear();
		// Seeds the Graph object for me that login reads: id 7 becomes the uid and part of the
		// avatar URL.
		FacebookServer.put("me", new JSONObject().put("id", "7").put("username", "sam").put("gender", "male"));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	/** Plays the Facebook login screen: answers the last Intent the Activity started for result. */
	private Intent answerLogin(int resultCode, String... permissions) {
		// Takes the Intent the Activity started for result last; a test must have triggered a
		// login or permission request first, or this throws on null.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Answers with a token, an expiry of 1500000000123 ms and the given permissions as
		// granted; a RESULT_CANCELED answer still carries the token, but the session treats it as
		// declined.
		shadowOf(activity).receiveResult(login, resultCode, new Intent().putExtra("access_token", "token")
				.putExtra("expires", 1500000000123L).putStringArrayListExtra("permissions", new ArrayList<String>(Arrays.asList(permissions))));
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	private void login(String... permissions) {
		facebook.login();
		answerLogin(Activity.RESULT_OK, permissions);
		ShadowDDJni.calls.clear();
	}

	private void assertCalls(String... expected) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(expected), ShadowDDJni.calls);
		ShadowDDJni.calls.clear();
	}

	@Test
	public void startHandsActivityToSharing() {
		assertEquals(activity, PubShareService.getInstance().getGameHandler());
		assertNotNull(SHWeixin.getInstance().getApi());
		assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
	}

	@Test
	public void loginReportsUserOrFailure() {
		facebook.login();
		answerLogin(Activity.RESULT_OK);
		assertCalls("loginFinish 7 sam https://graph.facebook.com/7/picture male token " + 1500000000.123);

		// A login after logout opens anew, so the cancelled answer fails it with the message Login
		// was cancelled.
		facebook.logout();
		facebook.login();
		answerLogin(Activity.RESULT_CANCELED);
		assertCalls("loginFailed Login was cancelled");
	}

	@Test
	public void loginWithPublicPermissionAsksOnce() {
		facebook.loginWithPublicPermission = true;
		facebook.login();
		// With loginWithPublicPermission set, the read login reports nothing yet and a second
		// screen asks for publish_actions.
		answerLogin(Activity.RESULT_OK);
		assertCalls();
		// Declining publish rights still finishes the login with the read session, and no third
		// screen is started.
		Intent ask = answerLogin(Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("publish_actions"), ask.getStringArrayListExtra("permissions"));
		assertCalls("loginFinish 7 sam https://graph.facebook.com/7/picture male token " + 1500000000.123);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void sessionOpensAndCloses() {
		assertFalse(facebook.isSessionOpen());
		login();
		assertTrue(facebook.isSessionOpen());
		facebook.logout();
		assertFalse(facebook.isSessionOpen());
	}

	@Test
	public void getFriendsReadsEveryPage() throws Exception {
		login();
		facebook.getFriends();
		// With nothing stored at me/friends, the server's error message is passed on as the
		// failure.
		assertCalls("friendsFailed Nothing at me/friends");

		// Page one points to page two through paging.next, and one report holds both pages: friend
		// 1 has iOS and Android devices with both hardware names; friend 2 lacks installed, so it
		// reads false, and its device has no hardware, so devices is null.
		FacebookServer.put("me/friends", new JSONObject("{data:[{id:'1',installed:true,devices:[{os:'iOS',hardware:'iPhone'},"
				+ "{os:'Android',hardware:'Nexus'}]}],paging:{next:'me/friends?page=2'}}"));
		FacebookServer.put("me/friends?page=2", new JSONObject("{data:[{id:'2',devices:[{os:'Android'}]}]}"));
		facebook.getFriends();
		assertCalls("friendsFinish 1,true,true,true,[iPhone,Nexus] 2,false,false,true,null");

		facebook.logout();
		facebook.getFriends();
		assertCalls("friendsFailed Session is closed!");
	}

	@Test
	public void sharePictureAsksPublishRightsFirst() throws Exception {
		File picture = new File(activity.getCacheDir(), "shot.png");
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		login();
		facebook.sharePicture(picture.getPath(), "my score");
		// Without publish_actions the share first starts a permission screen; cancelling it
		// reports pictureFailed.
		answerLogin(Activity.RESULT_CANCELED);
		assertCalls("pictureFailed");

		facebook.sharePicture(picture.getPath(), "my score");
		answerLogin(Activity.RESULT_OK, "publish_actions");
		assertCalls("pictureFinish");
		// The server appends each post to the data list at its path, so the last entry is this
		// share.
		JSONArray photos = FacebookServer.get("me/photos").getJSONArray("data");
		JSONObject photo = photos.getJSONObject(photos.length() - 1);
		assertEquals("my score", photo.getString("message"));
		// Picture bytes are stored as Base64 text, so a non-empty string shows bytes were sent.
		assertFalse(photo.getString("picture").isEmpty());
		assertEquals("YOUR_FACEBOOK_APP_ID", photo.getString("app_id"));

		facebook.sharePicture("", "my score");
		assertCalls("pictureFailed");

		facebook.logout();
		facebook.sharePicture(picture.getPath(), "my score");
		assertCalls("pictureFailed");
	}

	@Test
	public void shareAppLinkPostsToFeed() throws Exception {
		login("publish_actions");
		facebook.shareAppLink("https://example.com/game", "");
		assertCalls("linkFinish");
		JSONArray feed = FacebookServer.get("me/feed").getJSONArray("data");
		JSONObject post = feed.getJSONObject(feed.length() - 1);
		assertEquals("https://example.com/game", post.getString("link"));
		// An empty message is left out of the post rather than sent as empty text.
		assertFalse(post.has("message"));

		facebook.logout();
		login();
		facebook.shareAppLink("https://example.com/game", "play");
		answerLogin(Activity.RESULT_CANCELED);
		assertCalls("linkFailed");

		facebook.logout();
		facebook.shareAppLink("https://example.com/game", "play");
		assertCalls("linkFailed");
	}

	@Test
	public void sendRequestReportsRecipients() {
		login();
		// The to list is JSON text; pressing Send posts the request, and the finish report gives
		// the same array back as recipients.
		facebook.sendRequest(null, "[\"5\",\"6\"]", "title", "join me", null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertCalls("requestFinish [\"5\",\"6\"]");

		// Cancel fires the dialog's cancel listener, which fails with Request was cancelled.
		facebook.sendRequest(null, null, "title", "join me", null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertCalls("requestFailed Request was cancelled");

		facebook.logout();
		facebook.sendRequest(null, null, "title", "join me", null);
		assertCalls("requestFailed Session is closed");
	}

	@Test
	public void requestLinkDeletesLastRequest() throws Exception {
		login();
		for (String id : new String[] { "11", "22", "33" }) {
			FacebookServer.put(id, new JSONObject().put("id", id));
		}
		activity.getIntent().setData(Uri.parse("https://example.com/app?request_ids=11,22,33"));
		controller.pause().resume();
		assertCalls("requestData {}");
		// The link is consumed: the Intent's data is cleared, and of the three ids only the last,
		// 33, is deleted on the server.
		assertNull(activity.getIntent().getData());
		assertNull(FacebookServer.get("33"));
		assertNotNull(FacebookServer.get("22"));
		assertNotNull(FacebookServer.get("11"));
	}

	private void installWeChat(int versionCode) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(wechat);
	}

	@Test
	public void weixinSharesAppLink() {
		SHWeixin weixin = SHWeixin.getInstance();
		// Timeline sharing is off at 0x21020000 and on at 0x21020001.
		installWeChat(0x21020000);
		assertTrue(weixin.isInstalled());
		assertFalse(weixin.isTimeLineSupported());
		installWeChat(0x21020001);
		assertTrue(weixin.isTimeLineSupported());

		weixin.shareAppLink("Bike Off", "Ride with me", "https://example.com/game", 1, null);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getPackage());
		assertEquals("Bike Off", share.getStringExtra("title"));
		assertEquals("Ride with me", share.getStringExtra("description"));
		assertEquals("https://example.com/game", share.getStringExtra("webpageUrl"));
		assertEquals(1, share.getIntExtra("scene", -1));
		assertTrue(share.getByteArrayExtra("thumbData").length > 0);
		assertEquals(SHWeixin.WXAction.WXActionShareAppLink, weixin.getAction());
	}
}
