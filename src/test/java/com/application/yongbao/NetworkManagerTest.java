/*
 * Calls NetworkManager against the loopback server and against unreachable addresses. It checks
 * the ApiResult each call hands to its callback and the request line the server logged. call turns
 * the callback into a return value: it keeps the result in a one-element array that the lambda can
 * write, and waits until it is set.
 */
package com.application.yongbao;

import static org.junit.Assert.*;

import com.application.yongbao.object.ApiResult;
import com.application.yongbao.util.CustomCallBack;
import com.application.yongbao.util.NetworkManager;
import com.application.yongbao.util.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.function.Consumer;

// HTTP calls and what they give back
public class NetworkManagerTest extends AppRun {

    private ApiResult call(Consumer<NetworkManager> request) throws Exception {
        ApiResult[] result = new ApiResult[1];
        CustomCallBack callBack = new CustomCallBack();
        callBack.setNetworkCallback(apiResult -> result[0] = apiResult);
        request.accept(new NetworkManager(callBack));
        Start.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void requestsCarryWhatIsSentAndJsonAnswersAreParsed() throws Exception {
        URL url = new URL("http://localhost:18138/api/version");
        Utility.setSessionId(RuntimeEnvironment.getApplication(), "s1");
        // The log shows that the GET carried the Version header and the stored sessionId as a
        // JSESSIONID cookie, but no App-Name header.
        ApiResult result = call(manager -> manager.getRestfulWithHeader("get", url, RuntimeEnvironment.getApplication()));
        assertEquals(200, result.getResponseCode());
        assertEquals("1.38", result.getJsonObj().getString("version"));
        // The error base URL keeps the scheme, host and port of the request and drops the path.
        assertEquals("http://localhost:18138", result.getErrorBaseUrl());
        assertEquals("GET /api/version Version=1.38 Cookie=JSESSIONID=s1", server.received.get(0));

        // The POST sends its body as JSON; its log line has no Version or Cookie header.
        call(manager -> manager.postRestfulWithData("post", url, true, "{\"a\":1}"));
        assertEquals("POST /api/version Content-Type=application/json body={\"a\":1}", server.received.get(1));
    }

    @Test
    public void failuresGiveTheirCodesAndExceptions() throws Exception {
        // A 404 keeps its code and gives no JSON, since the body is plain text.
        ApiResult notFound = call(manager -> manager.getRestful("get", url("http://localhost:18138/none")));
        assertEquals(404, notFound.getResponseCode());
        assertNull(notFound.getJsonObj());

        // Failures without any HTTP answer get their own codes: 996 for a refused connection, 998
        // for a host that does not resolve, and 995 for a timeout.
        ApiResult refused = call(manager -> manager.getRestful("get", url("http://localhost:18139/")));
        assertEquals(996, refused.getResponseCode());
        assertTrue(refused.getException() instanceof ConnectException);

        ApiResult unknown = call(manager -> manager.getRestful("get", url("http://unknown-host.invalid/")));
        assertEquals(998, unknown.getResponseCode());
        assertTrue(unknown.getException() instanceof UnknownHostException);

        // This socket never accepts or answers. The connection waits in its backlog of one, so
        // reading the response times out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ApiResult timeout = call(manager -> manager.getRestful("get", url("http://localhost:" + silent.getLocalPort() + "/")));
            assertEquals(995, timeout.getResponseCode());
            assertTrue(timeout.getException() instanceof SocketTimeoutException);
        }
    }

    /**
     * Wraps the checked URL exception so that addresses can be built inside lambdas.
     */
    private static URL url(String address) {
        try {
            return new URL(address);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
