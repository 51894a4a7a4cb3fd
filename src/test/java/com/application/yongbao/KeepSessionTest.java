/*
 * Checks that a sessionId sent from the page is stored and starts keep-session requests to the
 * site. The requests are counted in the request log of the loopback server. Each check first waits
 * for a count and then asserts it again, so the exact number is proven and not only reached.
 */
package com.application.yongbao;

import static org.junit.Assert.*;

import com.application.yongbao.stub.OperatorServer;
import com.application.yongbao.util.Utility;

import org.junit.Test;

import java.time.Duration;

// The page's sessionId binds the keep-session service, which keeps the session on the site
public class KeepSessionTest extends AppRun {

    /**
     * Matches the whole logged line, so a keep-session request that also sent an App-Name header
     * or a body would not be counted.
     */
    private long keepSessionCalls(String sessionId) {
        return server.received.stream()
                .filter(line -> line.equals("GET /keepSession Version=1.38 Cookie=JSESSIONID=" + sessionId)).count();
    }

    @Test
    public void sessionIdIsKeptAgainAndAgain() throws Exception {
        connect();
        send("{\"sessionId\":\"abc\"}");
        assertEquals("abc", Utility.getSessionId(activity));
        Start.waitFor(() -> keepSessionCalls("abc") == 1);
        assertEquals(1, keepSessionCalls("abc"));

        // Moving the clock on five minutes lets the next keep-session round run; the second count
        // proves that the keeping repeats.
        idle(Duration.ofMinutes(5));
        Start.waitFor(() -> keepSessionCalls("abc") == 2);
        assertEquals(2, keepSessionCalls("abc"));
    }

    @Test
    public void keepingStopsWhenTheSiteFailsAndANewSessionStartsItAgain() throws Exception {
        connect();
        send("{\"sessionId\":\"abc\"}");
        Start.waitFor(() -> keepSessionCalls("abc") == 1);
        server.stop();
        idle(Duration.ofMinutes(5));
        Thread.sleep(500);
        idle(Duration.ofMinutes(5));

        // The new server starts with an empty log on the same port. Zero lines for abc therefore
        // show that the failed rounds ended the keeping, and only the new sessionId starts it
        // again.
        server = new OperatorServer(18138);
        idle(Duration.ofMinutes(5));
        Thread.sleep(500);
        assertEquals(0, keepSessionCalls("abc"));
        send("{\"sessionId\":\"def\"}");
        Start.waitFor(() -> keepSessionCalls("def") == 1);
        assertEquals(1, keepSessionCalls("def"));
    }
}
