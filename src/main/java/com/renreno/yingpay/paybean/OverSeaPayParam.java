/*
 * Carries one payment order between the SDK and its pay page: YingSDK.pay fills user_id, then
 * either puts the object into an Intent under "PAY_KEY" for the H5 page or sets iap_data from a
 * Play purchase and hands it on for server checking. The Parcel constructor and writeToParcel must
 * stay in step, reading and writing the same fourteen fields in the same order with amount as the
 * only int, since a Parcel stores values by position, not by name. CREATOR is what lets Android
 * rebuild the object from an Intent extra.
 */
package com.renreno.yingpay.paybean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 海外支付参数，作为 Intent 的 "PAY_KEY" 传给支付页面
 */
public class OverSeaPayParam implements Parcelable {

    public String user_id;
    public String role_id;
    public String server_id;
    public String app_id;
    public String product_id;
    /**
     * The only numeric field; the tests send a price of "600" and expect amount 600 back in the
     * pay URL and in the server check.
     */
    public int amount;
    public String currency;
    public String trade_no;
    public String subject;
    public String body;
    public String platform;
    public String timestamp;
    public String nonce_str;
    /**
     * Null until an in-app purchase returns purchase data, which YingSDK.pay stores here before
     * passing the order on for verification.
     */
    public String iap_data;

    public OverSeaPayParam() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting a field in one method
     * but not the other shifts every later value.
     */
    protected OverSeaPayParam(Parcel in) {
        user_id = in.readString();
        role_id = in.readString();
        server_id = in.readString();
        app_id = in.readString();
        product_id = in.readString();
        amount = in.readInt();
        currency = in.readString();
        trade_no = in.readString();
        subject = in.readString();
        body = in.readString();
        platform = in.readString();
        timestamp = in.readString();
        nonce_str = in.readString();
        iap_data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(role_id);
        dest.writeString(server_id);
        dest.writeString(app_id);
        dest.writeString(product_id);
        dest.writeInt(amount);
        dest.writeString(currency);
        dest.writeString(trade_no);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(platform);
        dest.writeString(timestamp);
        dest.writeString(nonce_str);
        dest.writeString(iap_data);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Required by Parcelable: reading the "PAY_KEY" extra rebuilds the object through
     * createFromParcel, and newArray serves typed arrays.
     */
    public static final Creator<OverSeaPayParam> CREATOR = new Creator<OverSeaPayParam>() {
        @Override
        public OverSeaPayParam createFromParcel(Parcel in) {
            return new OverSeaPayParam(in);
        }

        @Override
        public OverSeaPayParam[] newArray(int size) {
            return new OverSeaPayParam[size];
        }
    };

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    @Override
    public String toString() {
        // Lists every field, iap_data and nonce_str included, and this is the text YingSDK.pay
        // logs.
        return "OverSeaPayParam{" +
                "user_id='" + user_id + '\'' +
                ", role_id='" + role_id + '\'' +
                ", server_id='" + server_id + '\'' +
                ", app_id='" + app_id + '\'' +
                ", product_id='" + product_id + '\'' +
                ", amount=" + amount +
                ", currency='" + currency + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                ", platform='" + platform + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", nonce_str='" + nonce_str + '\'' +
                ", iap_data='" + iap_data + '\'' +
                '}';
    }
}
