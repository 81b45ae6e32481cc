/* Stand-in for the U8 aggregation SDK's user plug-in holder, U8User (an outside framework not
 * served by any registry); not the real framework. init creates the channel's user plug-in by the
 * class name U8_USER_PLUGIN (its Activity constructor); the game's calls go to it. */
package com.u8.sdk.plugin;

import android.app.Activity;

import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UserAdapter;
import com.u8.sdk.UserExtraData;

public class U8User {

	private static U8User instance;

	private U8UserAdapter userPlugin;

	public static U8User getInstance() {
		if (instance == null)
			instance = new U8User();
		return instance;
	}

	// U8SDK.init 调用
	public void init() {
		String name = U8SDK.getInstance().getSDKParams().getString("U8_USER_PLUGIN");
		if (name == null)
			return;
		try {
			userPlugin = (U8UserAdapter) Class.forName(name).getConstructor(Activity.class)
					.newInstance(U8SDK.getInstance().getContext());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot create " + name, e);
		}
	}

	public boolean isSupport(String method) {
		if (userPlugin == null)
			return false;
		return userPlugin.isSupportMethod(method);
	}

	public void login() {
		if (userPlugin != null)
			userPlugin.login();
	}

	public void logout() {
		if (userPlugin != null)
			userPlugin.logout();
	}

	public void exit() {
		if (userPlugin != null)
			userPlugin.exit();
	}

	public void submitExtraData(UserExtraData extraData) {
		if (userPlugin != null)
			userPlugin.submitExtraData(extraData);
	}

}
