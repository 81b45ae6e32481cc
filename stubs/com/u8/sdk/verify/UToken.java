/* Stand-in for the U8 aggregation SDK's login check result, UToken (an outside framework not
 * served by any registry); not the real framework. U8SDK.onLoginResult makes it from the channel's
 * userid and token (the U8 server that would check them can't be had); there is no username. */
package com.u8.sdk.verify;

public class UToken {

	private final String userID;
	private final String token;
	private String username;

	public UToken(String userID, String token) {
		this.userID = userID;
		this.token = token;
	}

	public String getUserID() {
		return userID;
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

}
