/*
 * Runs one HTTP or HTTPS request off the main thread and hands the outcome to a callback on the
 * main thread. doInBackground unpacks the first ApiInfo, keeps its callback and calls
 * execJsonData, which configures and sends the request and reads the status and headers, plus the
 * body as JSON for status 200. The outcome is held in instance fields, set either by execJsonData
 * or by handleException, and is packed into an ApiResult that onPostExecute passes to the network
 * callback.
 */
package com.application.yongbao.util;

import android.os.AsyncTask;

import com.application.yongbao.object.ApiInfo;
import com.application.yongbao.object.ApiResult;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class NetworkAsyncTask extends AsyncTask<ApiInfo, Integer, ApiResult> {

    private final String TAG = getClass().getSimpleName();

    /**
     * Captured on the background thread in doInBackground and read in onPostExecute on the main
     * thread, so it must be non-null by then.
     */
    private CustomCallBack mCustomCallBack;

    private JSONObject mJsonObj;
    /**
     * Holds the HTTP status, or after an exception a code from 995 to 999 set by handleException.
     */
    private int mResponseCode;
    private String mResponseMsg;
    private Exception mException;
    private Map<String, List<String>> mHeaderMap;

    @Override
    protected ApiResult doInBackground(ApiInfo... apiInfo) {

        // Only the first ApiInfo is used, and any further arguments are ignored.
        mCustomCallBack = apiInfo[0].getCustomCallBack();

        // 抓出ApiInfo data 丟進去/
        // 用data得到ApiResult
        return execJsonData(
                apiInfo[0].getApiName(),
                apiInfo[0].getUrl(),
                apiInfo[0].getMethod(),
                apiInfo[0].isJsonData(),
                apiInfo[0].getData(),
                apiInfo[0].getVersion(),
                apiInfo[0].getSessionId());

    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        mCustomCallBack.getNetworkCallback().onNetworkResult(apiResult);
    }

    /**
     * Can also be called directly, in which case it runs on the calling thread and no callback
     * fires. url, apiName and sessionId must be non-null, while a null version or data skips those
     * headers or the body.
     */
    public ApiResult execJsonData(String apiName, URL url, String method, boolean isJsonData, String data, String version, String sessionId) {

        disableConnectionReuseIfNecessary();

        HttpsURLConnection httpsUrlConnection = null;
        HttpURLConnection httpUrlConnection = null;
        String buffer = "";
        // Stays empty when an exception is thrown before the response code is read.
        String elapsedTime = "";

        try {

            // create connection
            if (url.getProtocol().toLowerCase().equals("https")) {
                httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                httpUrlConnection = httpsUrlConnection;
                // Set the SSL socket factory (default certificate validation).
                httpsUrlConnection.setSSLSocketFactory(createSslSocketFactory());
            } else {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            }

            // set connection
            httpUrlConnection.setReadTimeout(5000);
            // Both the connect and read timeouts are 5000 ms, and exceeding either ends in
            // handleException as a SocketTimeoutException with code 995.
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setRequestMethod(method);
            if (isJsonData) {
                httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            }
            if (version != null) {
                httpUrlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                httpUrlConnection.setRequestProperty("Version", version);
            }
            //assign session Id
            if (!sessionId.equals("")) {
                // The session id travels as a JSESSIONID cookie only when sessionId is non-empty.
                httpUrlConnection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            }

            // calculation elapsed time
            long startTime = System.currentTimeMillis();

            // data set to server
            if (data != null) {
                // The body is written as UTF-8 and the stream is closed before the response is
                // requested. getOutputStream already opens the connection, so the later connect
                // call then has no effect.
                httpUrlConnection.setDoOutput(true);
                OutputStream os = httpUrlConnection.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

            // connect
            httpUrlConnection.connect();

            // return response code(200~400)
            mResponseCode = httpUrlConnection.getResponseCode();

            // Elapsed time covers the span from writing the body to receiving the status line,
            // stored in milliseconds as a decimal string.
            long endTime = System.currentTimeMillis();
            long calculationTime = endTime - startTime;
            elapsedTime = String.valueOf(calculationTime);

            // return response message(OK)
            mResponseMsg = httpUrlConnection.getResponseMessage();

            // return header map by each function
            mHeaderMap = httpUrlConnection.getHeaderFields();

            // 回傳值-String
            mException = null;
            // Only status 200 produces a JSON object. Any other status, including other 2xx codes,
            // leaves mJsonObj null while mException stays null. For apiName "test_domain" the body
            // is read but not parsed.
            if(mResponseCode == HttpURLConnection.HTTP_OK) {

                // Lines are joined without separators, which JSON parsing tolerates because line
                // breaks outside strings are only whitespace.
                Scanner s = new Scanner(httpUrlConnection.getInputStream());

                while (s.hasNextLine()) {
                    buffer += s.nextLine();
                }

                //error 不用處理
                if(apiName.equals("test_domain")){
                    //getError
                    mJsonObj = null;
                }
                else{
                    // 把String轉成JSONObj
                    mJsonObj = new JSONObject(buffer);
                }

            }
            else{
                //getError
                mJsonObj = null;
            }


        } catch (Exception ex) {
            // A JSONException from an unparsable 200 body also lands here, and it replaces the
            // status with 999.
            handleException(ex);
        } finally {
            if (httpUrlConnection != null) {
                // Runs on both the success and failure paths, so the connection is released before
                // the result is built.
                httpUrlConnection.disconnect();
            }
        }

        String errorBaseUrl = url.getProtocol() + "://" + url.getHost();
        int errorPort = url.getPort();
        if (errorPort != -1) {
            errorBaseUrl += ":" + errorPort;
        }

        return new ApiResult(mResponseCode, mResponseMsg, mHeaderMap, mException, mJsonObj, apiName, errorBaseUrl, elapsedTime);
    }

    private SSLSocketFactory createSslSocketFactory() throws Exception {
        // A new context is created per request, and the null key managers mean no client
        // certificate is offered.
        SSLContext ctx = SSLContext.getInstance("TLS");
        // null trust managers: use the platform's default certificate validation
        ctx.init(null, null, new SecureRandom());

        return ctx.getSocketFactory();
    }

    private void disableConnectionReuseIfNecessary() {
    }

    /**
     * Every failure path ends here, so the ApiResult carries the exception and a null JSON object.
     * UnknownHostException is not a SocketException, so its place among these checks does not
     * change the outcome.
     */
    private void handleException(Exception ex) {


        ex.printStackTrace();

        // 雖然 SocketTimeoutException 和 ConnectException 皆繼承自 SocketException
        // 但是在 if-else if 程式碼需要放在個別 exception 之前

        if (ex instanceof SocketTimeoutException) {
            mResponseCode = 995;
            mResponseMsg = "SocketTimeoutException";
        } else if (ex instanceof ConnectException) {
            mResponseCode = 996;
            mResponseMsg = "ConnectException";
        } else if (ex instanceof SocketException) {
            mResponseCode = 997;
            mResponseMsg = "SocketException";
        } else if (ex instanceof UnknownHostException) {
            mResponseCode = 998;
            mResponseMsg = "UnknownHostException";
        } else {
            mResponseCode = 999;
            mResponseMsg = "Exception";
        }
        mException = ex;

        mJsonObj = null;
    }
}
