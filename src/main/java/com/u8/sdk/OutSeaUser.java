/*
 * Exposes OutSeaSDK through the U8 user adapter. The constructor posts OutSeaSDK initialization
 * with U8SDK's parameters to the main thread, and login, exit and submitExtraData delegate to the
 * same singleton.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

/**
 * 用户系统适配器
 * */
public class OutSeaUser extends U8UserAdapter {


	public OutSeaUser(Activity context) {

		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				//使用U8SDK.getInstance().getSDKParams()中的参数初始化
				OutSeaSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
			}

		});
	}

	/**
	 * 通道是否支持该功能，如果支持请返回true，否则返回false
	 */


	private String[] supportedMethods = { "login", "exit", "submitExtraData"};
	@Override
	public boolean isSupportMethod(String method) {
		// Only "login", "exit" and "submitExtraData" are reported as supported; logout and
		// switchLogin do nothing.
		return Arrays.contain(supportedMethods, method);
	}

	/**
	 * 登出
	 */
	@Override
	public void logout() {

	}

	/**
	 * 退出
	 */
	@Override
	public void exit() {
		OutSeaSDK.getInstance().exit();
	}

	/**
	 * 登录
	 */
	@Override
	public void login() {
		OutSeaSDK.getInstance().login();
	}

	/**
	 * 切换帐号（登出），此处未实现
	 */
	@Override
	public void switchLogin() {

	}

	/**
	 * 是否支持帐户中心，此处不支持
	 */
	@Override
    public boolean showAccountCenter() {
        return false;
    }


	/**
	 * 上报数据
	 */
	@Override
	public void submitExtraData(UserExtraData extraData) {
		OutSeaSDK.getInstance().submitExtraData(extraData);
	}

}
