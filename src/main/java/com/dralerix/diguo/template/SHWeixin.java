/*
 * Holds one Weixin SDK API object for the app and sends web-page share requests through it.
 * registerApp must run before the other calls, because isInstalled, isTimeLineSupported and
 * shareAppLink all use the api it creates. The action field records the last action started,
 * readable through getAction.
 */
package com.dralerix.diguo.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bgames.android.bikeoff.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class SHWeixin {
	private static SHWeixin INSTANCE;
	public enum WXAction {
		WXActionNone,
		WXActionShareAppLink
	}
	
	private final static String TAG = "SHWeixin";
	/**
	 * Timeline sharing counts as available when the installed app reports an API level at least
	 * this value.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private IWXAPI api;
	private WXAction action = WXAction.WXActionNone;

	private SHWeixin() {
	}

	public static synchronized SHWeixin getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SHWeixin();
		}

		return INSTANCE;
	}

	public IWXAPI getApi() {
		return api;
	}

	public WXAction getAction() {
		return action;
	}

	public void registerApp(Context context) {
		this.api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
		this.api.registerApp("YOUR_WEIXIN_APP_ID");
	}
	
	public boolean isInstalled() {
		return this.api.isWXAppInstalled();
	}

	public boolean isTimeLineSupported() {
		return this.api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	public String getWXAppInstallUrl() {
		return null;
	}

	/**
	 * Shares a link as a web-page message with the app icon as its thumbnail; scene is passed to
	 * the request unchanged. Nothing is sent when the game handler is null.
	 */
	public void shareAppLink(String title,
						  String description,
						  String url,
						  int scene,
						  String extInfo)
	{
		
		Activity activity = (Activity) PubShareService.getInstance().getGameHandler();
		if (activity != null)
		{
			// Recorded before sending; getAction exposes it to code that receives the reply.
			this.action = WXAction.WXActionShareAppLink;
			
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = url;
			
			WXMediaMessage wxMsg = new WXMediaMessage(webpageObject);
			Bitmap thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);
			wxMsg.setThumbImage(thumbBmp);
			
			wxMsg.title = title;
			wxMsg.description = description;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = wxMsg;
			req.scene = scene;
					
			this.api.sendReq(req);									
	    }
	}
}
