// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi): only what SHWeixin calls.
// The API hands a share to the WeChat app (package com.tencent.mm) when it is installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored; the SDK uses it to check WeChat's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info != null ? info.versionCode : 0;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registeredAppId == null || wechat() == null) {
					return false;
				}
				WXMediaMessage message = req.message;
				// Carries only a webpage message, as Intent extras, where the SDK also sends text
				// and images.
				context.startActivity(new Intent().setPackage(WECHAT_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("appId", registeredAppId).putExtra("scene", req.scene)
						.putExtra("title", message.title).putExtra("description", message.description)
						.putExtra("webpageUrl", message.mediaObject.webpageUrl).putExtra("thumbData", message.thumbData));
				return true;
			}
		};
	}
}
