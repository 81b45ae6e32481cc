package com.renreno.yingsdk;

/**
 *
 *  BindListener<p>
 *  绑定结果回调
 */

public interface BindListener {

    /**
     * 绑定结果回调
     * @param resultCode 结果码
     * @param message 结果信息
     */
    void onFinish(int resultCode, String message);
}
