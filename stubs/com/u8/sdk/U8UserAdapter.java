/* Stand-in for the U8 aggregation SDK's user plug-in base (an outside framework not served by any
 * registry); not the real framework. The channel's user plug-in (OutSeaUser) overrides these; U8User
 * calls them. */
package com.u8.sdk;

public abstract class U8UserAdapter {

	public boolean isSupportMethod(String method) {
		return false;
	}

	public void login() {
	}

	public void switchLogin() {
	}

	public boolean showAccountCenter() {
		return false;
	}

	public void logout() {
	}

	public void submitExtraData(UserExtraData extraData) {
	}

	public void exit() {
	}

}
