/*
 * Stand-in for the push server, which cannot be had here: a small HTTP registry of device tokens
 * on 127.0.0.1 for the two calls that the SDK makes. POST /rest/registry/device keeps the token of
 * its JSON body (200); DELETE /rest/registry/device/{token} drops a kept token (204, else 404).
 * Both need the variant's Basic credentials (else 401). Each change is printed.
 * Alone: java com.bosch.wdw.stubs.PushServer PORT VARIANT_ID VARIANT_SECRET
 */
package com.bosch.wdw.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PushServer {

    private static final String PATH = "/rest/registry/device";
    private static final Pattern DEVICE_TOKEN = Pattern.compile("\"deviceToken\"\\s*:\\s*\"([^\"]+)\"");

    private final String credentials;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public PushServer(String variantId, String variantSecret) {
        credentials = "Basic " + Base64.getEncoder()
                .encodeToString((variantId + ":" + variantSecret).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        PushServer pushServer = new PushServer(args[1], args[2]);
        pushServer.start(Integer.parseInt(args[0]));
        System.out.println("Push server on " + pushServer.getUrl());
    }

    /** Starts on the given port of 127.0.0.1, 0 for a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(answer(exchange), -1);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL to give the SDK's PushConfig. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The tokens kept now. */
    public Set<String> getTokens() {
        return tokens;
    }

    private int answer(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return 401;
        }
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals(PATH)) {
            Matcher matcher = DEVICE_TOKEN.matcher(body);
            if (!matcher.find()) {
                return 400;
            }
            tokens.add(matcher.group(1));
            System.out.println("Push server: registered " + matcher.group(1));
            return 200;
        }
        if ("DELETE".equals(exchange.getRequestMethod()) && path.startsWith(PATH + "/")) {
            String token = path.substring(PATH.length() + 1);
            if (!tokens.remove(token)) {
                return 404;
            }
            System.out.println("Push server: deregistered " + token);
            return 204;
        }
        return 405;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
