/* Stand-in for the U8 aggregation SDK's Application (an outside framework not served by any
 * registry); not the real framework. Written from its callers: it loads the channel config
 * developer_config.properties from assets into U8SDK and hands the Application's calls to the
 * channel's IApplicationListener named by U8_APPLICATION_PROXY_NAME. */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class U8Application extends Application {

	private IApplicationListener proxy;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Properties config = new Properties();
		try {
			InputStream in = base.getAssets().open("developer_config.properties");
			try {
				config.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("developer_config.properties not readable", e);
		}
		U8SDK.getInstance().setConfig(config);

		String proxyName = config.getProperty("U8_APPLICATION_PROXY_NAME");
		if (proxyName != null) {
			try {
				proxy = (IApplicationListener) Class.forName(proxyName).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("cannot create " + proxyName, e);
			}
			proxy.onProxyAttachBaseContext(base);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (proxy != null)
			proxy.onProxyCreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (proxy != null)
			proxy.onProxyConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (proxy != null)
			proxy.onTerminate();
	}

}
