/* Stand-in for the U8 aggregation SDK's activity callback (an outside framework not served by any
 * registry); not the real framework. U8SDK hands the game activity's lifecycle calls to the one set
 * by the channel (OutSeaSDK); every method does nothing unless overridden. */
package com.u8.sdk;

import android.content.Intent;

public class ActivityCallbackAdapter {

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onRestart() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onBackPressed() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
	}

}
