/* Stand-in for the U8 aggregation SDK's Application proxy interface (an outside framework not
 * served by any registry); not the real framework. U8Application calls these on the channel's
 * proxy (OutSeaApplication). */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

	void onProxyCreate();

	void onProxyAttachBaseContext(Context base);

	void onProxyConfigurationChanged(Configuration newConfig);

	void onTerminate();

}
