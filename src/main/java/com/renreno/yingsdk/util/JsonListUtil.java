/*
 * Persists a list of saved accounts as a JSON array string in the private preferences file
 * "yingsdk_userid_data" under the key "userid_list". saveUserID_Data does a read-modify-write. It
 * parses the stored string with getListForJsonUtil, updates or appends one entry by user ID, and
 * writes the whole list back with getJsonForListUtil. The two converters must agree on the field
 * names userID, token, accountType and phone.
 */
package com.renreno.yingsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renreno.yingsdk.vologin.Vo_UserID_Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListUtil {

    public static void saveUserID_Data(Context context, String userID , String token , int accountType , String phone) {
        SharedPreferences sp = context.getSharedPreferences("yingsdk_userid_data", Context.MODE_PRIVATE);
        List<Vo_UserID_Data> list = getListForJsonUtil(sp.getString("userid_list", ""));

        // 已保存过的账号更新，否则新增
        Vo_UserID_Data userIDInfo = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserID().equals(userID)) {
                userIDInfo = list.get(i);
                break;
            }
        }
        if (userIDInfo == null) {
            userIDInfo = new Vo_UserID_Data();
            userIDInfo.setUserID(userID);
            list.add(userIDInfo);
        }
        // Null token and phone are stored as empty strings so each saved object keeps both keys.
        userIDInfo.setToken(token == null ? "" : token);
        userIDInfo.setAccountType(accountType);
        userIDInfo.setPhone(phone == null ? "" : phone);

        // commit writes synchronously before returning. Concurrent callers can still overwrite
        // each other, because each one rewrote a list it read earlier.
        sp.edit().putString("userid_list", getJsonForListUtil(list)).commit();
    }


    /**
     * objectStr must not be null; an empty string gives an empty list. Objects without userID are
     * skipped. Malformed JSON, or an entry lacking token or accountType, ends parsing, and the
     * entries read so far are returned.
     */
    public static List<Vo_UserID_Data> getListForJsonUtil(String objectStr) {
        List<Vo_UserID_Data> list = new ArrayList<Vo_UserID_Data>();
        if (objectStr.length() == 0) {
            return list;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(objectStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject Obj = jsonArray.getJSONObject(i);
                if (Obj != null && Obj.has("userID")) {
                    Vo_UserID_Data userIDInfo = new Vo_UserID_Data();
                    userIDInfo.setUserID(Obj.getString("userID"));
                    userIDInfo.setToken(Obj.getString("token"));
                    userIDInfo.setAccountType(Obj.getInt("accountType"));

                    // phone is optional, so entries written without it still load with an empty
                    // phone.
                    if(Obj.has("phone") && Obj.getString("phone") != null){

                        userIDInfo.setPhone(Obj.getString("phone"));
                    }
                    else{

                        userIDInfo.setPhone("");
                    }
                    list.add(userIDInfo);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes the fields in the shape getListForJsonUtil reads back. A JSONException leaves the
     * array holding the entries added before it.
     */
    public static String getJsonForListUtil(List<Vo_UserID_Data> list){
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                Vo_UserID_Data userID_Data = list.get(i);
                JSONObject obj = new JSONObject();
                obj.put("userID", userID_Data.getUserID());
                obj.put("token", userID_Data.getToken());
                obj.put("accountType",userID_Data.getAccountType());
                obj.put("phone",userID_Data.getPhone());
                jsonArray.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }
}
