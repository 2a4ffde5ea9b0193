/*
 * Hosts the game and wires it to the sharing code: creation registers the Activity as the sharing
 * handler and with WeChat, then lets SHFacebook set up its session, and each later lifecycle step
 * shown is forwarded to SHFacebook.
 */
package com.dralerix.diguo.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PubShareService.getInstance().setGameHandler(this);
		SHWeixin.getInstance().registerApp(this);
		SHFacebook.getInstance().onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SHFacebook.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		SHFacebook.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login and permission screens are started for result, so their answers reach the Facebook
		// session only through this call.
		SHFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SHFacebook.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		SHFacebook.getInstance().onDestroy();
		super.onDestroy();
	}
}
