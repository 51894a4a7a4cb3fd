// Stand-in for the operator's server (the version API, the game-hall site and its keep-session address), on loopback
// for the start and the tests. It answers from its own data below, which a caller may change, and keeps a line for
// every request it receives.
package com.application.yongbao.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OperatorServer {

    public static final String MARKER = "bs-game-hall-7f3a";                            // carried by the site page
    public static final String EXTRA = "lht7UfshKSXf64vnVlo/aH7zJuIfd7IKkSMJtfcyqcU=";  // MARKER encrypted (README)

    public final int port;
    public String version = "1.38";
    public String force = "0";
    public String extra = EXTRA;
    public String downloadAppUrl = "/download/bs.apk";
    public String downloadAppDomain = "";
    public List<String> domainList = new ArrayList<>();
    public List<String> ipList = new ArrayList<>();
    public String page = "<html><head><title>BS</title></head><body><div id=\"hall\">" + MARKER + "</div></body></html>";
    public final List<String> received = new CopyOnWriteArrayList<>();   // "GET /path Header=value ..."

    private final HttpServer mServer;

    public OperatorServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = mServer.getAddress().getPort();
        domainList.add("http://localhost:" + this.port);
        ipList.add("http://127.0.0.1:" + this.port);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        StringBuilder line = new StringBuilder(exchange.getRequestMethod() + " " + path);
        for (String name : new String[]{"App-Name", "Version", "Cookie", "Content-Type"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) line.append(" ").append(name).append("=").append(value);
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isEmpty()) line.append(" body=").append(body);
        received.add(line.toString());

        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        switch (path) {
            case "/api/version":
                answer(exchange, 200, "application/json", versionJson());
                break;
            case "/":
            case "/index.jsp":
                answer(exchange, 200, "text/html", page);
                break;
            case "/keepSession":
                boolean hasSession = cookie != null && cookie.contains("JSESSIONID=");
                answer(exchange, hasSession ? 200 : 401, "application/json", "{\"status\":\"" + (hasSession ? 200 : 401) + "\"}");
                break;
            default:
                answer(exchange, 404, "text/plain", "Not Found");
        }
    }

    private String versionJson() {
        try {
            return new JSONObject()
                    .put("version", version)
                    .put("force", force)
                    .put("extra", extra)
                    .put("domainList", new JSONArray(domainList))
                    .put("ipList", new JSONArray(ipList))
                    .put("downloadAppUrl", downloadAppUrl)
                    .put("downloadAppDomain", downloadAppDomain)
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
