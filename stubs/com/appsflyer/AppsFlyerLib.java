/*
 * Stand-in for the AppsFlyer SDK (AppsFlyer attribution is a service that can't be had here).
 * Nothing is sent and no attribution comes back; it keeps what it was given in public fields:
 * the dev key, the application tracking was started for, and each event's name and values.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public volatile String devKey;
    public volatile Application trackingApplication;
    public final List<String> eventNames = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, Object>> eventValues = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
    }

    public void startTracking(Application application) {
        trackingApplication = application;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        // Name and values are added together so the two lists stay in step.
        synchronized (eventNames) {
            eventValues.add(new HashMap<String, Object>(values));
            eventNames.add(eventName);
        }
    }
}
