package com.renreno.yingsdk;

/**
 *
 *  LoginListener<p>
 *  登录结果回调
 */

public interface LoginListener {

    /**
     * 登录结果回调
     * @param ret 结果码，1 为成功
     * @param data JSON：userID、token、msg、loginType
     */
    void onFinish(int ret, String data);
}
