/*
 * Wraps the Facebook Android SDK session for a native game and reports every outcome back through
 * static DDJni calls. The host activity comes from PubShareService's game handler and must forward
 * its lifecycle calls here, starting with onCreate, which builds the UiLifecycleHelper that the
 * other lifecycle methods use. Login, picture sharing and app-link sharing record a PendingAction
 * before they may trigger a permission prompt or a session change. The shared status callback
 * reads that field to resume the right flow, and the flows set it back to NONE as they report.
 * Friend lists are gathered page by page into a static list before being reported in one call.
 */
package com.dralerix.diguo.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHFacebook {

	/**
	 * Lazily created by getInstance; every caller shares this one object and its pending state.
	 */
	private static SHFacebook INSTANCE = null;
	private String shareAppLink = null;
	private String shareAppLinkMessage = null;

	private String shareFilePath = null;
	private String shareFileMessage = null;
	private UiLifecycleHelper uiHelper = null;
	/**
	 * Names the operation that the next session state change belongs to. The status callback
	 * dispatches on it, so it must be set before any call that can reopen the session or request
	 * permissions.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Set once handleLogin has asked for publish permission, so a later login callback goes on to
	 * fetch the user instead of asking again, even if the permission was declined.
	 */
	private boolean publishPermissionRequested = false;
	/**
	 * When true, login also wants publish_actions before the user is fetched; handleLogin asks for
	 * it only while publishPermissionRequested is false.
	 */
	public boolean loginWithPublicPermission = false; 

	private enum PendingAction {
		NONE, LOGIN, POST_PHOTO, POST_APP_LINK
	}

	/**
	 * One callback serves both the UiLifecycleHelper and explicit session opens; while NONE is
	 * pending, state changes are ignored.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (PendingAction.LOGIN == pendingAction) {
				handleLogin(session, state, exception);
			} else if (PendingAction.POST_PHOTO == pendingAction) {
				handleSharePicture(session, state, exception);
			} else if (PendingAction.POST_APP_LINK == pendingAction) {
				handleShareAppLink(session, state, exception);
			}
		}
	};

	private SHFacebook() {

	}

	public static synchronized SHFacebook getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SHFacebook();
		}
		return INSTANCE;
	}

	/**
	 * Must run before the other lifecycle methods, because they call uiHelper directly; if the
	 * game handler is null, uiHelper stays null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
		if (activity != null) {
			uiHelper = new UiLifecycleHelper(activity, callback);
			uiHelper.onCreate(savedInstanceState);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		uiHelper.onDestroy();
	}

	public void onPause() {
		uiHelper.onPause();
	}

	/**
	 * After resuming the helper, the launching intent's data is checked for a request deep link on
	 * every resume.
	 */
	public void onResume() {
		uiHelper.onResume();
		
		Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
		if (activity != null) {
			Uri target = activity.getIntent().getData();
			handleDeepLink(target);
		}
	}

	/**
	 * The only extra permission requested, used for both photo uploads and feed posts.
	 */
	private final static List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Collects friends across paged responses; it is cleared when a fetch starts and after the
	 * result is handed to native code.
	 */
	private static List<SHFBFriend> friends = new ArrayList<SHFBFriend>();

	public boolean isSessionOpen() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}

	public void logout() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * An already open session goes straight to handleLogin with its current state. Otherwise the
	 * existing session object is opened for read, unless it is closed, in which case
	 * openActiveSession creates a new one and may show login UI. An UnsupportedOperationException
	 * from opening is reported as a login failure.
	 */
	public void login() {
		
        Session session = Session.getActiveSession();

        if (!session.isOpened()) {
            Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
            if (activity != null) 
            {
                pendingAction = PendingAction.LOGIN;
                try 
                {
                    if (!session.isClosed()) 
                    {
                        session.openForRead(new Session.OpenRequest(activity).setCallback(callback));
                    } 
                    else 
                    {
                    	Session.openActiveSession(activity, true, callback);
                    }
                } catch (UnsupportedOperationException exception) {
                    pendingAction = PendingAction.NONE;
                    DDJni.nativeFbLoginDidFailed(exception != null ? exception.getLocalizedMessage() : "");
                }
            }
        } 
        else 
        {
            handleLogin(session, session.getState(), null);
        }
    }

	/**
	 * Unwraps a list response's data array into typed graph objects; returns null, not an empty
	 * list, when there is no data array.
	 */
	private static <T extends GraphObject> List<T> typedListFromResponse(Response response, Class<T> clazz) {
		List<T> results = null;
		GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
		if (multiResult != null) {
			GraphObjectList<GraphObject> data = multiResult.getData();
			if (data != null) {
				results = data.castToListOf(clazz);
			}
		}

		return results;
	}

	/**
	 * Returns true when a next page was requested; the friend list is then reported only after the
	 * last page arrives, through getFriendsFinished again.
	 */
	private boolean handlePaging(Response response) {
		Request request = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
		if (request != null) {
			request.setCallback(new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					// Each next page goes through the same error check and parsing, so pages chain
					// until one has no next link or holds no users.
					getFriendsFinished(response);
				}
			});
			request.executeAsync();
		}

		return (request != null);
	}

	/**
	 * Collects recipient ids from a request dialog result, whose keys look like to[0], to[1] and
	 * so on, into a JSON array string. For example to[0]=12 and to[1]=34 give ["12","34"], in the
	 * bundle's key-set order rather than by index.
	 */
	private String parseDialogResultURL(Bundle bundle) {

		List<String> to = new ArrayList<String>();

		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			if (key.contains("to[")) {
				to.add(bundle.getString(key));
			}
		}

		JSONArray json = new JSONArray(to);
		return json.toString();
	}

	/**
	 * Converts each user on this page into an SHFBFriend and appends it to the static list. If a
	 * next page was requested the method returns and the report waits for that page; an error-free
	 * page with no users ends the chain and reports everything collected so far.
	 */
	private void parseFriendsResult(Response response) {
		List<GraphUser> users = typedListFromResponse(response, GraphUser.class);
		if (users != null && !users.isEmpty()) {
			for (int i = 0; i < users.size(); ++i) {
				GraphUser user = users.get(i);

				SHFBFriend fbUser = new SHFBFriend();
				fbUser.uid = user.getId();

				Object installed = user.getProperty("installed");
				if (installed != null) {
					fbUser.bInstalled = (Boolean) installed;
				}

				// Device entries that are not objects are skipped; a missing os or hardware key
				// skips only that field. bIOS and bAndroid become true if any one device matches
				// exactly.
				JSONArray devices = (JSONArray) user.getProperty("devices");
				if (devices != null) {
					ArrayList<String> deviceList = new ArrayList<String>();
					for (int j = 0; j < devices.length(); ++j) {
						JSONObject device;
						try {
							device = devices.getJSONObject(j);
						} catch (JSONException ex) {
							continue;
						}

						try {
							String os = device.getString("os");
							if (os != null && !fbUser.bIOS && os.equals("iOS")) {
								fbUser.bIOS = true;
							}

							if (os != null && !fbUser.bAndroid && os.equals("Android")) {
								fbUser.bAndroid = true;
							}
						} catch (JSONException e) {

						}

						try {
							String hardware = device.getString("hardware");
							if (hardware != null) {
								deviceList.add(hardware);
							}
						} catch (JSONException e) {

						}
					}

					// Hardware names are joined without quoting, so devices iPhone and iPad give
					// the string [iPhone,iPad]; with no hardware found, devices stays null.
					if (!deviceList.isEmpty()) {
						fbUser.devices = "[";
						fbUser.devices += TextUtils.join(",", deviceList);
						fbUser.devices += "]";
					}

				}
				friends.add(fbUser);
			}

			if (this.handlePaging(response)) {
				return;
			}
		}

		pendingAction = PendingAction.NONE;
		DDJni.nativeFbGetFriendsDidFinish(friends.toArray(new SHFBFriend[friends.size()]));
		friends.clear();
	}

	/**
	 * Shared completion for the first page and every later page. An error on any page reports
	 * failure, and pages collected before it are not reported.
	 */
	private void getFriendsFinished(Response response) {
		if (response.getError() == null) {
			parseFriendsResult(response);
		} else {
			pendingAction = PendingAction.NONE;
			DDJni.nativeFbGetFriendsDidFailed(response.getError().getErrorMessage());
		}
	}

	/**
	 * Asks for id, devices and installed of each friend with no explicit HTTP method; the result
	 * arrives through getFriendsFinished.
	 */
	public void getFriends() {

		if (this.isSessionOpen()) {
			friends.clear();
			Bundle postParams = new Bundle();
			postParams.putString("fields", "id,devices,installed");
			Request request = new Request(Session.getActiveSession(), "me/friends", postParams, null, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					getFriendsFinished(response);
				}
			});
			request.executeAsync();
		} else {
			DDJni.nativeFbGetFriendsDidFailed("Session is closed!");
		}
	}
	
	/**
	 * Only reads the active session's granted permissions; it never prompts.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return (session != null && session.getPermissions().contains("publish_actions"));
	}

	/**
	 * Posts the saved file, re-encoded as PNG, with the saved message to me/photos. Without
	 * publish permission it only asks for it and returns; the status callback then re-enters
	 * through handleSharePicture with POST_PHOTO still pending. A file that cannot be decoded, or
	 * a session that is not open, reports failure at once.
	 */
	private void sharePicture() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			if (this.hasPublishPermission()) {
				Bitmap image = BitmapFactory.decodeFile(this.shareFilePath);
				if (image != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG ignores the quality value, so the upload is lossless whatever format the
					// file had.
					image.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();

					Bundle postParams = new Bundle();
					postParams.putByteArray("picture", byteArray);
					postParams.putString("app_id", session.getApplicationId());

					if (this.shareFileMessage != null) {
						postParams.putString("message", this.shareFileMessage);
					}

					Request request = new Request(session, "me/photos", postParams, HttpMethod.POST, new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							pendingAction = PendingAction.NONE;
							if (response.getError() == null) {
								DDJni.nativeFbSharePictureDidFinish();
							} else {
								DDJni.nativeFbSharePictureDidFailed();
							}
						}
					});
					request.executeAsync();
				} else {
					pendingAction = PendingAction.NONE;
					DDJni.nativeFbSharePictureDidFailed();
				}
			} else {
				Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
				if (activity != null) {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PERMISSIONS));
				}
			}
		} else {
			pendingAction = PendingAction.NONE;
			DDJni.nativeFbSharePictureDidFailed();
		}
	}

	/**
	 * Reached both directly from login and from the status callback while LOGIN is pending. With
	 * an open session it fetches the current user, unless publish permission is wanted, not
	 * granted and not yet asked for, in which case it asks once and waits for the next callback.
	 * Closed states other than CLOSED_LOGIN_FAILED are ignored, so the native side hears nothing
	 * for them.
	 */
	private void handleLogin(Session session, SessionState state, Exception exception) {
		if (session.isOpened()) {
			if(this.publishPermissionRequested || !this.loginWithPublicPermission || this.hasPublishPermission()) {
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
					
					@Override
					public void onCompleted(GraphUser user, Response response) {
						pendingAction = PendingAction.NONE;
						if (user != null && response.getError() == null) {							
							String gender = (String)user.getProperty("gender");
							
							//fall back to the username when no name is set
							String gameName =user.getName()!=null?user.getName():user.getUsername();
							
							// The avatar goes out as a graph picture URL built from the user id;
							// nothing is downloaded.
							String avatarPath = "https://graph.facebook.com/"+user.getId()+"/picture";
							String accessToken = Session.getActiveSession().getAccessToken();
							
							Date expiredDate = Session.getActiveSession().getExpirationDate();
							// Expiry is sent as seconds since the epoch with a fraction; for
							// example 1500 ms after the epoch gives 1.5.
							double expired = expiredDate.getTime()/1000.0;
							
							DDJni.nativeFbLoginDidFinish(user.getId(), gameName!=null?gameName:"", avatarPath, gender!=null?gender:"", accessToken, expired);
						}
						else 
						{
							FacebookRequestError error = response!=null?response.getError():null;
							DDJni.nativeFbLoginDidFailed(error!=null?error.getErrorMessage():"");
						}
					}
				});
			} 
			else 
			{
				Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
                if (activity != null) {
                	this.publishPermissionRequested = true;
                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PERMISSIONS));
                }
			}
			 
		}
		else 
		{
			if (SessionState.CLOSED_LOGIN_FAILED == state) 
			{
				pendingAction = PendingAction.NONE;
				DDJni.nativeFbLoginDidFailed(exception != null ? exception.getLocalizedMessage() : "");
			}
		}
	}

	/**
	 * A cancelled or refused permission prompt ends the share with failure. Any other callback
	 * with an open session retries sharePicture, which posts if the permission has now been
	 * granted.
	 */
	private void handleSharePicture(Session session, SessionState state, Exception exception) {
		if (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
			pendingAction = PendingAction.NONE;
			DDJni.nativeFbSharePictureDidFailed();
		} else if (session.isOpened()) {
			this.sharePicture();
		}
	}

	/**
	 * Same rule as handleSharePicture, except that the private shareAppLink posts without checking
	 * the permission again.
	 */
	private void handleShareAppLink(Session session, SessionState state, Exception exception) {
		if (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
			pendingAction = PendingAction.NONE;
			DDJni.nativeFbShareAppLinkDidFailed();
		} else if (session.isOpened()) {
			this.shareAppLink();
		}
	}
	
	/**
	 * Posts the given parameters to me/feed on an AsyncTask, clears the pending action and reports
	 * through the app-link callbacks.
	 */
	private void _publishStory(Bundle postParams) {
		Session session = Session.getActiveSession();
		
        Request.Callback callback= new Request.Callback() {
            @Override
            public void onCompleted(Response response) 
            {
            	pendingAction = PendingAction.NONE;
    			if (response.getError() == null) {
    				DDJni.nativeFbShareAppLinkDidFinish();
    			} else {
    				DDJni.nativeFbShareAppLinkDidFailed();
    			}
            }
        };

        Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
	}

	/**
	 * Builds the feed post from the link and message saved by the public shareAppLink; a null or
	 * empty message is left out.
	 */
	private void shareAppLink() {
		Session session = Session.getActiveSession();
		
        Bundle postParams = new Bundle();
        postParams.putString("app_id", session.getApplicationId());
        postParams.putString("link", this.shareAppLink);
        
        if (null != this.shareAppLinkMessage && this.shareAppLinkMessage.length() > 0) {
            postParams.putString("message", this.shareAppLinkMessage);
        }
        
        this._publishStory(postParams);        
	}

	/**
	 * Shows a request dialog over the game's activity and reports either the error message or the
	 * JSON array of recipient ids. A completion with no values reports the empty array [].
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {

		Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
		WebDialog dialog = (new WebDialog.Builder(activity, Session.getActiveSession(), action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					DDJni.nativeFbSendRequstDidFailed(error.getMessage());
				} else {
					DDJni.nativeFbSendRequstDidFinish(values != null ? parseDialogResultURL(values) : "[]");
				}
			}

		}).build();

		Window dialog_window = dialog.getWindow();
		// Setting FLAG_FULLSCREEN on the dialog window before show keeps the status bar hidden
		// while the dialog is up.
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
	}

	/**
	 * The link, message and POST_APP_LINK are saved before any permission request, because that
	 * request's callback finds them again through handleShareAppLink. A session that is not open
	 * fails at once.
	 */
	public void shareAppLink(String appLinkURL, String message) {
		
		Session session = Session.getActiveSession();
        if (null != session && session.isOpened()) 
        {
        	shareAppLink = appLinkURL;
            shareAppLinkMessage = message;
            pendingAction = PendingAction.POST_APP_LINK;
            if (this.hasPublishPermission()) 
            {
            	this.shareAppLink();
            } 
            else 
            {
            	Activity activity = (Activity) PubShareService.getInstance().getGameHandler(); 
            	if (activity != null) {
            		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PERMISSIONS));
            	}
            }
        } 
        else 
        {
        	pendingAction = PendingAction.NONE;
        	DDJni.nativeFbShareAppLinkDidFailed();
        }
	}

	/**
	 * A null or empty path fails immediately without touching the pending action.
	 */
	public void sharePicture(String filePath, String message) {
		if (filePath != null && filePath.length() != 0) {
			this.shareFilePath = filePath;
			this.shareFileMessage = message;

			pendingAction = PendingAction.POST_PHOTO;
			this.sharePicture();
		} else {
			DDJni.nativeFbSharePictureDidFailed();
		}
	}

	/**
	 * Opens an apprequests dialog with frictionless set to 1. data, to and suggestions are added
	 * only when non-empty, and the two JSON strings are passed through as given.
	 */
	public void sendRequest(String suggestionsJson, String friendsJson, String title,
			String message, String data) {
		Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
		if (activity != null && this.isSessionOpen()) {
			
			Bundle params = new Bundle();
        	params.putString("message", message);
        	params.putString("frictionless", "1");
        	
        	if (data != null && data.length() > 0)
        	{
        		params.putString("data", data);
        	}
        	
        	if (friendsJson != null && friendsJson.length() > 0)
        	{
        		params.putString("to", friendsJson);
        	}
        	
        	if (suggestionsJson != null && suggestionsJson.length() > 0)
        	{
        		params.putString("suggestions", suggestionsJson);
        	}
        	
        	showDialogWithoutNotificationBar("apprequests", params);

		} else {
			DDJni.nativeFbSendRequstDidFailed("Session is closed");
		}
	}
	
	/**
	 * Handles a launch URI that carries request_ids while a session is open. The intent's data is
	 * cleared so that a later onResume does not handle it again, native code is told with an empty
	 * JSON object, then only the last comma-separated id is deleted: for request_ids=111,222 only
	 * 222 is deleted.
	 */
	public void handleDeepLink(Uri targetURL)
	{
		if (targetURL != null && this.isSessionOpen()) 
		{
			String graphRequestIDsForSendingUser = targetURL.getQueryParameter("request_ids");
			if (graphRequestIDsForSendingUser != null) 
			{
				String bundleDataString = "{}";
				Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
				
				//process data
				activity.getIntent().setData(null);
				DDJni.nativeDidReceiveFacebookRequestData(bundleDataString);
								
				//Delete FB request
				String[] graphRequestIDs = graphRequestIDsForSendingUser.split(",");
				String graphRequestID = graphRequestIDs[graphRequestIDs.length - 1];
				// Only a plain numeric request id is deleted, never another graph path.
				if (!graphRequestID.matches("[0-9]+")) {
					return;
				}
				
				final Request deleteFBRequestRequest = new Request(
					Session.getActiveSession(), 
					graphRequestID, 
					new Bundle(), 
					HttpMethod.DELETE, 
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
							}
						}
					    
					);
				// The delete runs in the background and its response is not examined.
				Request.executeBatchAsync(deleteFBRequestRequest);
			}
		}
	}
	
	/**
	 * Record passed to native code; devices holds the bracketed hardware list or null.
	 */
	public class SHFBFriend {
		boolean bIOS = false;
		boolean bAndroid = false;
		boolean bInstalled = false;
		String uid = null;
		String devices = null;
	}
	

}
