/*
 * Implements the IApplicationListener hooks as empty methods, so proxy creation, base context
 * attach, configuration changes and terminate run no channel code.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

public class OutSeaApplication implements IApplicationListener {

	@Override
	public void onProxyCreate() {

	}

	@Override
	public void onProxyAttachBaseContext(Context base) {
		
	}

	@Override
	public void onProxyConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onTerminate() {
		
	}

}
