/*
 * Stand-in for the AppsFlyer SDK's conversion listener (AppsFlyer attribution is a service that
 * can't be had here): the four callbacks the app implements.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
