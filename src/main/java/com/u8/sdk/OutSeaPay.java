/*
 * Reports every payment method as supported and passes each pay request to the OutSeaSDK
 * singleton; the constructor ignores its Activity.
 */
package com.u8.sdk;

import android.app.Activity;

public class OutSeaPay implements IPay{
    public OutSeaPay(Activity activity){}
    //通道是否支持该支付方式
    public boolean isSupportMethod(String payMethod){
        //这里写死为"true",如果通道支持多种支付方式，请根据实际情况返回
        return true;
    }
    public void pay(final PayParams payParams){
        OutSeaSDK.getInstance().pay(payParams);
    }

}
