/*
 * Static helpers shared by the app. Most methods are typed getters and setters over one private
 * preferences file, which persists, while the version info and the pass and fail lists of tested
 * sites live only in static fields for the life of the process. ApiManager fills those lists from
 * its replies, testApiServer clears them at the start of each domain round, and isNeedUpdate
 * compares the stored version with the installed one.
 */
package com.application.yongbao.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.application.yongbao.object.UrlInfo;
import com.application.yongbao.object.VersionInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utility {

    private static final String PREF_NAME = "yongbao_bs";
    private static final int SHOW_LOG = 99;                          // MainActivity 的 handler 用
    private static final String AES_KEY = "YongbaoBsExtra38";        // extra 的 AES-128 key (README)

    /**
     * Null until setVersionInfo is first called; ApiManager sets it on each successful version
     * reply.
     */
    private static VersionInfo mVersionInfo;
    private static final List<UrlInfo> mUrlInfoList = new ArrayList<>();      // 測試成功的網址
    private static final List<UrlInfo> mFailUrlInfoList = new ArrayList<>();  // 測試失敗的網址

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as the empty string, so an unset value and a saved empty one look alike.
     */
    private static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the change.
     */
    private static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as false.
     */
    private static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getAfCode(Context context) {
        return getString(context, "af_code");
    }

    public static void setAfCode(Context context, String afCode) {
        setString(context, "af_code", afCode);
    }

    public static String getAfKeyword(Context context) {
        return getString(context, "af_keyword");
    }

    public static void setAfKeyword(Context context, String afKeyword) {
        setString(context, "af_keyword", afKeyword);
    }

    // null until a site has passed the marker check
    public static String getApiServer(Context context) {
        // Reads the key directly so a missing value gives null rather than getString's empty
        // string.
        return getPreferences(context).getString("api_server", null);
    }

    public static void setApiServer(Context context, String apiServer) {
        setString(context, "api_server", apiServer);
    }

    public static String getBiometricToken(Context context) {
        return getString(context, "biometric_token");
    }

    public static void setBiometricToken(Context context, String token) {
        setString(context, "biometric_token", token);
    }

    public static String getLanguage(Context context) {
        return getString(context, "language");
    }

    public static void setLanguage(Context context, String language) {
        setString(context, "language", language);
    }

    public static boolean getNeverReminderStatus(Context context) {
        return getBoolean(context, "never_reminder");
    }

    public static void setNeverReminderStatus(Context context, boolean status) {
        setBoolean(context, "never_reminder", status);
    }

    public static boolean getNeverShowBiometricStatus(Context context) {
        return getBoolean(context, "never_show_biometric");
    }

    public static void setNeverShowBiometricStatus(Context context, boolean status) {
        setBoolean(context, "never_show_biometric", status);
    }

    public static String getPushyToken(Context context) {
        return getString(context, "pushy_token");
    }

    public static void setPushyToken(Context context, String token) {
        setString(context, "pushy_token", token);
    }

    public static String getSessionId(Context context) {
        return getString(context, "session_id");
    }

    public static void setSessionId(Context context, String sessionId) {
        setString(context, "session_id", sessionId);
    }

    public static String getUserId(Context context) {
        return getString(context, "user_id");
    }

    public static void setUserId(Context context, String userId) {
        setString(context, "user_id", userId);
    }

    public static boolean isSecondDeny(Context context) {
        return getBoolean(context, "second_deny");
    }

    public static void setSecondDeny(Context context, boolean isSecondDeny) {
        setBoolean(context, "second_deny", isSecondDeny);
    }

    public static boolean isNotificationSecondDeny(Context context) {
        return getBoolean(context, "notification_second_deny");
    }

    public static void setNotificationSecondDeny(Context context, boolean isSecondDeny) {
        setBoolean(context, "notification_second_deny", isSecondDeny);
    }

    // 套用儲存的語系: en, cn (簡體中文), vn (越南文)
    public static void checkLanguage(Activity activity) {
        Locale locale;
        // An unset language reads as empty and hits default, as does any other code, leaving the
        // current locale untouched.
        switch (getLanguage(activity)) {
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "cn":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "vn":
                locale = new Locale("vi");
                break;
            default:
                return;
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Changes this activity's Resources in place; views already created keep the text they
        // loaded before.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getFullVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name makes isNeedUpdate fail to parse and answer false.
            return "";
        }
    }

    public static VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public static void setVersionInfo(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    public static List<UrlInfo> getUrlInfoList() {
        return mUrlInfoList;
    }

    public static List<UrlInfo> getFailUrlInfoList() {
        return mFailUrlInfoList;
    }

    // 版本資訊的版本比 app 新 (逐段比數字)
    public static boolean isNeedUpdate(Context context) {
        if (mVersionInfo == null) return false;
        try {
            String[] newVersion = mVersionInfo.getVersion().split("\\.");
            String[] appVersion = getFullVersionName(context).split("\\.");
            // Missing parts count as zero: server 1.2.10 against app 1.2.9 compares 1=1, 2=2, then
            // 10>9 and returns true, while 1.2 against 1.2.0 runs out equal and returns false.
            for (int i = 0; i < Math.max(newVersion.length, appVersion.length); i++) {
                int newPart = i < newVersion.length ? Integer.parseInt(newVersion[i].trim()) : 0;
                int appPart = i < appVersion.length ? Integer.parseInt(appVersion[i].trim()) : 0;
                // The first differing part decides and later parts are never read, so server 2.0
                // against app 1.9.9 is true at the first part.
                if (newPart != appPart) return newPart > appPart;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 測試網域 (isDomain) 或 IP 清單的每個網址
    public static void testApiServer(ApiManager apiManager, boolean isDomain) {
        List<String> addressList;
        // Only a domain round clears both lists; an IP round appends to the last domain round's
        // results.
        if (isDomain) {
            mUrlInfoList.clear();
            mFailUrlInfoList.clear();
            // Requires a stored VersionInfo, or this throws; ApiManager calls it only after
            // storing one.
            addressList = mVersionInfo.getDomainList();
        } else {
            addressList = mVersionInfo.getIpList();
        }
        // Each address is its own request; replies arrive separately in ApiManager.onNetworkResult
        // and fill the lists one by one.
        for (String address : addressList) {
            apiManager.testDomain(address);
        }
    }

    // Base64 的 AES/ECB/PKCS5Padding 密文解密; 失敗時回傳原字串
    public static String decryptAES(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key string encodes to 16 UTF-8 bytes, which selects AES-128; a key whose length
            // is not 16, 24 or 32 bytes makes init throw and every call return its input.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // Base64.DEFAULT accepts line breaks in the input; ECB decrypts each 16-byte block on
            // its own, and doFinal strips the PKCS5 padding.
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Bad Base64, a wrong ciphertext length or bad padding all land here, so callers
            // cannot tell plain text passed through from a failed decrypt.
            return encrypted;
        }
    }

    // 送到 log 畫面
    public static void showLog(Handler handler, String log) {
        // The handler must be non-null; the receiver finds the text in the data bundle under
        // "show_log", with what set to SHOW_LOG.
        Message message = handler.obtainMessage(SHOW_LOG);
        Bundle bundle = new Bundle();
        bundle.putString("show_log", log);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * On Android 11 and later, packages hidden by package visibility rules also read as not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false both for a missing package and for an installed but disabled one.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
