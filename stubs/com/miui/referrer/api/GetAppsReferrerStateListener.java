// Stand-in for the type of Xiaomi's GetApps referrer library (not served here) that the AppsFlyer SDK names: the JVM's
// verifier loads it when AppsFlyer starts. AppsFlyer uses that library only when GetAppsReferrerClient exists, which
// no stand-in provides, so nothing here is ever called.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
