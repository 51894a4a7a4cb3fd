package com.application.yongbao.object;

// One site address that passed the domain test
public class UrlInfo {

    private String mUrl;

    public UrlInfo(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
