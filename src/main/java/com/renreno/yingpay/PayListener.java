package com.renreno.yingpay;

/**
 *  支付结果回调
 */
public interface PayListener {

    /**
     * @param result 0 成功，2 失败，1 取消或关闭
     */
    void onFinish(int result);
}
