/* Stand-in for the U8 aggregation SDK's pay plug-in holder, U8Pay (an outside framework not served
 * by any registry); not the real framework. init creates the channel's pay plug-in by the class
 * name U8_PAY_PLUGIN (its Activity constructor); pay goes to it. */
package com.u8.sdk.plugin;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

public class U8Pay {

	private static U8Pay instance;

	private IPay payPlugin;

	public static U8Pay getInstance() {
		if (instance == null)
			instance = new U8Pay();
		return instance;
	}

	// U8SDK.init 调用
	public void init() {
		String name = U8SDK.getInstance().getSDKParams().getString("U8_PAY_PLUGIN");
		if (name == null)
			return;
		try {
			payPlugin = (IPay) Class.forName(name).getConstructor(Activity.class)
					.newInstance(U8SDK.getInstance().getContext());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot create " + name, e);
		}
	}

	public void pay(PayParams data) {
		if (payPlugin != null)
			payPlugin.pay(data);
	}

}
