/* Stand-in for the U8 aggregation SDK's game listener (an outside framework not served by any
 * registry); not the real framework. The eight callbacks SDKProxy implements; U8SDK calls them. */
package com.u8.sdk;

import com.u8.sdk.verify.UToken;

public interface IU8SDKListener {

	void onResult(int code, String msg);

	void onInitResult(InitResult result);

	void onLoginResult(String result);

	void onAuthResult(UToken authResult);

	void onLogout();

	void onSwitchAccount();

	void onSwitchAccount(String result);

	void onPayResult(PayResult result);

}
