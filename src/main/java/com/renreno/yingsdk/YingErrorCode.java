/*
 * Payment outcomes that onPayResult maps to listener codes 0, 2 or 1.
 */
package com.renreno.yingsdk;

/**
 * 支付结果码
 */
public enum YingErrorCode {
    YEC_SUCCESS,
    YEC_PAY_FAILED,
    YEC_PAY_USER_CANCEL,
    YEC_PAY_FINISH
}
