/*
 * Parses the version API's JSON once in the constructor into plain fields. ApiManager builds one
 * from a 200 reply and hands it to Utility, whose isNeedUpdate reads the version and whose
 * testApiServer reads the domain and IP lists.
 */
package com.application.yongbao.object;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The version API's answer (README documents its JSON)
public class VersionInfo {

    private String mVersion;
    private String mForce;
    private String mExtra;
    private String mDownloadAppUrl;
    private String mDownloadAppDomain;
    private List<String> mDomainList;
    private List<String> mIpList;

    public VersionInfo(JSONObject jsonObj) {
        mVersion = jsonObj.optString("version");
        // A missing force key gives "0"; the other text keys fall back to optString's empty
        // string.
        mForce = jsonObj.optString("force", "0");
        mExtra = jsonObj.optString("extra");
        mDownloadAppUrl = jsonObj.optString("downloadAppUrl");
        mDownloadAppDomain = jsonObj.optString("downloadAppDomain");
        mDomainList = toList(jsonObj.optJSONArray("domainList"));
        mIpList = toList(jsonObj.optJSONArray("ipList"));
    }

    /**
     * A missing or non-array key gives an empty list because the null check sits in the loop
     * condition; each element passes through optString, so [7, "a"] becomes ["7", "a"].
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getForce() {
        return mForce;
    }

    public String getExtra() {
        return mExtra;
    }

    public String getDownloadAppUrl() {
        return mDownloadAppUrl;
    }

    public String getDownloadAppDomain() {
        return mDownloadAppDomain;
    }

    public List<String> getDomainList() {
        return mDomainList;
    }

    public List<String> getIpList() {
        return mIpList;
    }
}
