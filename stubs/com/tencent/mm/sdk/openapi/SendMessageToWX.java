// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi): only what SHWeixin calls.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public WXMediaMessage message;
		public int scene;
	}
}
